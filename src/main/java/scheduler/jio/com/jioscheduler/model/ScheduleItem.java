/*
 * Plain holder of one schedule row, with no checks on its values. The five-argument constructor,
 * used when a link is added, leaves id at 0, so the row id exists only after setId is called.
 */
package scheduler.jio.com.jioscheduler.model;

/**
 * One stored download link: a row of DatabaseHandler's table. is_downloaded is 1 once finished,
 * download_id is -1 until DownloadManager has taken it, size is in bytes.
 */
public class ScheduleItem {
    private int id;
    private String name;
    private String url;
    private int is_downloaded;
    /**
     * The -1 default matters only for the no-argument constructor, because the other constructor
     * overwrites it with its argument.
     */
    private long download_id = -1;
    /**
     * As an int, the size holds at most Integer.MAX_VALUE bytes, just under 2 GiB.
     */
    private int size;

    public ScheduleItem() {
    }

    public ScheduleItem(String name, int size, String url, int is_downloaded, long download_id) {
        this.name = name;
        this.size = size;
        this.url = url;
        this.is_downloaded = is_downloaded;
        this.download_id = download_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIs_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(int is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public long getDownload_id() {
        return download_id;
    }

    public void setDownload_id(long download_id) {
        this.download_id = download_id;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
