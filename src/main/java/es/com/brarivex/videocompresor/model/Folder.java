package es.com.brarivex.videocompresor.model;

/**
 * Modelo de las carpetas donde se almacenan los videos
 */

public class Folder {

    /**
     * All fields are set once in the constructor and have no setters, so a Folder never changes
     * after creation.
     */
    private String title; // Nombre carpeta
    private String folderPath; // Ubicacion carpeta
    /**
     * FolderAdapter's thumbnail comes from this file path, not from folderPath.
     */
    private String filePath; // Ubicacion de un video dentro de la ubicacion
    private int fileCount; // Cantidad de videos dentro de la carpeta

    public Folder(String title, String folderPath, String filePath, int fileCount) {
        this.title = title;
        this.folderPath = folderPath;
        this.filePath = filePath;
        this.fileCount = fileCount;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getFileCount() {
        return fileCount;
    }

}
