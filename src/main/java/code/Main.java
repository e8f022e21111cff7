package code;

public class Main {

    /** Usage: java -cp target/classes code.Main <customer file> <scoring endpoint URL> */
    public static void main(String[] args) {
        FileManager fileManager = new FileManager();
        // Fewer than two arguments throws here, before the customer file is opened.
        HttpService httpService = new HttpService(args[1]);
        ProcessManager processManager = new ProcessManager(httpService, fileManager);
        processManager.startProcess(args[0]);
        processManager.findScoreFallsInTopThreePercentage();
    }
}
