/*
 * Stand-in for the BlockHaven updater, which can't be had here; it is not the real updater.
 * Served as updater.jar by stubs/UpdateServer.java and run as java -DconfigKey=KEY -jar updater.jar:
 * it reads KEY.json beside its jar (pathFrom and pathTo as file URIs, as the bootstrap writes them)
 * and moves pathFrom over pathTo.
 */

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Updater {

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        String config = Files.readString(folder.resolve(System.getProperty("configKey") + ".json"));
        Path from = path(config, "pathFrom");
        Path to = path(config, "pathTo");

        Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Stand-in updater moved " + from + " to " + to);
    }

    private static Path path(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        if (!matcher.find())
            throw new IllegalArgumentException("No " + key + " in " + json);
        return Paths.get(URI.create(matcher.group(1)));
    }
}
