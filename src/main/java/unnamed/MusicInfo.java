package unnamed;

import android.net.Uri;

/**
 * One track of the device's music, as listed by the media store.
 */
public class MusicInfo {
    public long id;
    public String title;
    public String artist;
    /** Length in milliseconds. */
    public int duration;
    /** The track's content uri, the player's data source. */
    public Uri uri;

    public MusicInfo(long id, String title, String artist, int duration, Uri uri) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.uri = uri;
    }
}
