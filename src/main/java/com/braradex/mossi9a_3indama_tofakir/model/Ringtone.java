/*
 * A mutable holder for one ringtone's display and playback data. It has no constructor logic, so
 * unset strings are null, duration is 0 and both flags are false until their setters run.
 */
package com.braradex.mossi9a_3indama_tofakir.model;

public class Ringtone {
    private String name;
    private String description;
    private String imageFile;
    private String rawName;
    /**
     * Milliseconds, as RingtoneAdapter divides by 1000 and 60000. A value of 0 hides the duration
     * label.
     */
    private int duration;
    private boolean repeating;
    /**
     * RingtoneAdapter reads this on each bind to choose the stop or play icon and the card
     * background.
     */
    private boolean playing;

    public String getDescription() {
        return description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getDuration() {
        return duration;
    }

    public void setRawName(String rawName) {
        this.rawName = rawName;
    }

    public String getRawName() {
        return rawName;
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
