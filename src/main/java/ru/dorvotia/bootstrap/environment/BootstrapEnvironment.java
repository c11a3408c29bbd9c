/*
 * Instance view of the BuildEnvironment constants plus a few runtime values. Only httpDomain and
 * resolvedCdnDomains are non-final, so Lombok generates setters for just those two and getters for
 * every field.
 */
package ru.dorvotia.bootstrap.environment;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BootstrapEnvironment {

    /**
     * Starts at the primary domain and is the only domain field with a setter.
     */
    private String httpDomain = BuildEnvironment.PRIMARY_DOMAIN;
    /**
     * Stays empty until it is filled through its setter.
     */
    private List<String> resolvedCdnDomains = new ArrayList<>();

    private final String httpUserAgent = BuildEnvironment.HTTP_USER_AGENT;
    /**
     * Primary domain first, then backup; the list from Arrays.asList is fixed-size.
     */
    private final List<String> httpDomains = Arrays.asList(
            BuildEnvironment.PRIMARY_DOMAIN,
            BuildEnvironment.BACKUP_DOMAIN
    );
    private final String frameTitle = BuildEnvironment.TITLE + " Boostrap";
    /**
     * 60 * 7 gives a width of 420.
     */
    private final int frameWidth = 60 * 7;
    private final int frameHeight = 500;
    private final String launcherDirName = BuildEnvironment.LAUNCHER_DIR_NAME;
    /**
     * The getter returns the same array object as the BuildEnvironment constant, so writing into
     * it changes the shared value.
     */
    private final float[] frameGradientFractions = BuildEnvironment.FRAME_GRADIENT_FRACTIONS;
    private final Color[] frameGradientColors = BuildEnvironment.FRAME_GRADIENT_COLORS;
    private final int logoWidth = BuildEnvironment.LOGO_WIDTH;
    private final int logoHeight = BuildEnvironment.LOGO_HEIGHT;
    private final Color labelDescriptionColor = BuildEnvironment.LABEL_DESCRIPTION_COLOR;
    private final Color progressPercentGradientStartColor = BuildEnvironment.PROGRESS_PERCENT_GRADIENT_START_COLOR;
    private final Color progressPercentGradientEndColor = BuildEnvironment.PROGRESS_PERCENT_GRADIENT_END_COLOR;

    private final String socialVkUrl = BuildEnvironment.SOCIAL_VK_URL;
    private final String socialDiscordUrl = BuildEnvironment.SOCIAL_DISCORD_URL;
    private final String socialYoutubeUrl = BuildEnvironment.SOCIAL_YOUTUBE_URL;
    private final String socialTelegramUrl = BuildEnvironment.SOCIAL_TELEGRAM_URL;

    private final String bootstrapVersion = BuildEnvironment.BOOTSTRAP_VERSION;

}
