package com.dortevik.croperino;

/**
 * Where the photo chooser and the crop screen keep their working image: the file name, the
 * folder under the app's storage, and the shared-storage folder used when it can be written.
 * Building one sets the values for every later CroperinoFileUtil call.
 */
public class CroperinoConfig {

    private static String imageName = "croperino.jpg";
    private static String directory = "/Pictures";
    private static String rawDirectory = "";

    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
        CroperinoConfig.rawDirectory = rawDirectory;
    }

    public static String getImageName() {
        return imageName;
    }

    public static String getDirectory() {
        return directory;
    }

    public static String getRawDirectory() {
        return rawDirectory;
    }
}
