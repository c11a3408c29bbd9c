package ru.dorvotia.bootstrap.service.update;

import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

import lombok.RequiredArgsConstructor;

import ru.dorvotia.bootstrap.gui.panel.PanelProgress;
import ru.dorvotia.bootstrap.util.FilesUtils;

/**
 * While open, shows on the panel every 100 ms the share of the total that has been downloaded and
 * the sizes done and in all.
 */
@RequiredArgsConstructor
public class ResourceDownloadAnimator implements AutoCloseable {

    private final PanelProgress panelProgress;
    private final AtomicLong downloaded = new AtomicLong();
    private final Timer timer = new Timer(100, event -> showProgress());
    private long total;

    public void start(long total) {
        this.total = total;
        showProgress();
        timer.start();
    }

    /**
     * Called by the downloader, on its own thread, for every block of bytes that came.
     */
    public void addDownloaded(long bytes) {
        downloaded.addAndGet(bytes);
    }

    private void showProgress() {
        long done = downloaded.get();
        panelProgress.setProgress((double) done / total);
        panelProgress.setLabelDescription(FilesUtils.transformToHumanSize(done) + " / " + FilesUtils.transformToHumanSize(total));
    }

    @Override
    public void close() {
        timer.stop();
    }
}
