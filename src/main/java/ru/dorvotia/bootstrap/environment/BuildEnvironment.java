/*
 * Holds compile-time constants for the program title and directory, the HTTP user agent and
 * domains, window colors and logo size, social links, and the bootstrap version. The private
 * constructor keeps the class from being instantiated.
 */
package ru.dorvotia.bootstrap.environment;

import java.awt.Color;

public final class BuildEnvironment {

    //Program
    public static final String TITLE = "BlockHaven";

    public static final String LAUNCHER_DIR_NAME = "BlockHaven";

    //Http
    public static final String HTTP_USER_AGENT = TITLE;
    public static final String PRIMARY_DOMAIN = "primary.blockhaven.example";
    public static final String BACKUP_DOMAIN = "backup.blockhaven.example";

    //Views
    public static final float[] FRAME_GRADIENT_FRACTIONS = {0.0963F, 0.3354F, 0.5262F};
    /**
     * Three colors, the same count as the fractions above, which rise from 0.0963 to 0.5262.
     */
    public static final Color[] FRAME_GRADIENT_COLORS = {Color.decode("#DC66FF"), Color.decode("#6C78FC"), Color.decode("#00F2FF")};
    public static final int LOGO_WIDTH = 197;
    public static final int LOGO_HEIGHT = 60;
    public static final Color LABEL_DESCRIPTION_COLOR = Color.decode("#FFFFFF");
    /**
     * The start and end colors repeat the first and last frame gradient colors.
     */
    public static final Color PROGRESS_PERCENT_GRADIENT_START_COLOR = Color.decode("#DC66FF");
    public static final Color PROGRESS_PERCENT_GRADIENT_END_COLOR = Color.decode("#00F2FF");

    //URLs
    public static final String SUPPORT_URL = "https://blockhaven.example/";
    public static final String SOCIAL_VK_URL = "https://vk.com/blockhaven";
    public static final String SOCIAL_DISCORD_URL = "https://discord.gg/blockhaven";
    public static final String SOCIAL_YOUTUBE_URL = "none";

    public static final String SOCIAL_TELEGRAM_URL = "https://t.me/blockhaven";

    //Other
    public static final String BOOTSTRAP_VERSION = "2.0.1";

    private BuildEnvironment() {

    }

}
