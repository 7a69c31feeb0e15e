/*
 * Holds five strings for one track, each with a plain getter and setter. Nothing checks or fills
 * the fields, so each stays null until its setter runs, and the setters accept null.
 */
package com.telvovo.mp3music;

/** One track of the catalogue. */
public class Sam {
    private String sname, surl, simg, slicense, sartist;

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getSimg() {
        return simg;
    }

    public void setSimg(String simg) {
        this.simg = simg;
    }

    public String getSlicense() {
        return slicense;
    }

    public void setSlicense(String slicense) {
        this.slicense = slicense;
    }

    public String getSartist() {
        return sartist;
    }

    public void setSartist(String sartist) {
        this.sartist = sartist;
    }
}
