/*
 * Holds one sponsor app's four strings and has no setters. AdsSpotManager builds it from the JSON
 * keys title, category, iconurl and redirectLink, in that argument order.
 */
package common.Moreapp.model;

/**
 * One sponsor app of the more-apps grid, as the sponsor-ads server lists it.
 */
public class SponsorAdItem {

    private String title;
    private String category;
    private String iconurl;
    private String redirectLink;

    public SponsorAdItem(String title, String category, String iconurl, String redirectLink) {
        this.title = title;
        this.category = category;
        this.iconurl = iconurl;
        this.redirectLink = redirectLink;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getRedirectLink() {
        return redirectLink;
    }
}
