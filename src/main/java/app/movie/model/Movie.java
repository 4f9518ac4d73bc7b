package app.movie.model;

import java.io.Serializable;

/**
 * One movie of the catalogue, with the fields of a list entry as the server sends them: unmee is
 * the title, ratun the rating, contun the view count and yago the year.
 */
public class Movie implements Serializable {
    private String unid;
    private String unmee;
    private String ratun;
    private String contun;
    private String unthum;
    private String descun;
    private String detum;
    private String yago;

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getUnmee() {
        return unmee;
    }

    public void setUnmee(String unmee) {
        this.unmee = unmee;
    }

    public String getRatun() {
        return ratun;
    }

    public void setRatun(String ratun) {
        this.ratun = ratun;
    }

    public void setContun(String contun) {
        this.contun = contun;
    }

    public void setUnthum(String unthum) {
        this.unthum = unthum;
    }

    public void setDescun(String descun) {
        this.descun = descun;
    }

    public void setDetum(String detum) {
        this.detum = detum;
    }

    public String getYago() {
        return yago;
    }

    public void setYago(String yago) {
        this.yago = yago;
    }
}
