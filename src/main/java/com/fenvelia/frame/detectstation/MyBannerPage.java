package com.fenvelia.frame.detectstation;

/**
 * One banner: its title and the URL of its image.
 */
public class MyBannerPage {

    /**
     * Both fields are set once in the constructor; a null is kept as given.
     */
    private final String title;
    private final String imgUrl;

    public MyBannerPage(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
