package com.braradex.mossi9a_3indama_tofakir.model;

/**
 * Plain data holder for one ringtone; the duration is in milliseconds, and the image file is a
 * name inside the assets images folder, or null or empty if there is none.
 */
public class Ringtone {
    private String name;
    private String path;
    private String imageFile;
    private String iconName;
    private int duration;
    private boolean repeating;
    private boolean playing;

    public String getPath() {
        return path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Stores the path, despite the parameter name.
     */
    public void setPath(String iconName) {
        this.path = iconName;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * Read by RingtoneAdapter to choose between the stop and play icons and the row background.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getDuration() {
        return duration;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public boolean isPlaying() {
        return playing;
    }
}
