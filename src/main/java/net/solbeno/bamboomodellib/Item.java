package net.solbeno.bamboomodellib;

/**
 * One sound of a board, mapped from a child of v3/<label>/content.
 */
public class Item {

    private String id;
    private String title;
    private String author;
    private String downloadurl;
    private String deeplink;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getDeeplink() {
        return deeplink;
    }

}
