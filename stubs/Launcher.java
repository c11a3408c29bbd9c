/*
 * Stand-in for the BlockHaven launcher, which can't be had here; it is not the real launcher.
 * Served as launcher.jar by stubs/UpdateServer.java. It prints how it was started and the line
 * "Launcher is started", then keeps running, as a launcher would, until its process is stopped.
 */
public class Launcher {

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stand-in launcher, launched=" + System.getProperty("launched") + ", arguments: " + String.join(" ", args));
        System.out.println("Launcher is started");
        Thread.sleep(Long.MAX_VALUE);
    }
}
