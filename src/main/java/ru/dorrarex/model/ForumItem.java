/*
 * Pairs a title with an int icon and an int fid. All three are set together by the constructor and
 * can be changed afterwards through setters that do no checks.
 */
package ru.dorrarex.model;

public class ForumItem {
    private String title;
    private int icon;
    private int fid;

    public ForumItem(String title, int icon, int fid) {
        this.title = title;
        this.icon = icon;
        this.fid = fid;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getFid() {
        return fid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }
}
