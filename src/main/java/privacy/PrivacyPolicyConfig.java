package privacy;

import java.io.Serializable;

/**
 * What PrivacyPolicyActivity shows: a title and the policy page, with a separate page for Chinese.
 */
public class PrivacyPolicyConfig implements Serializable {

    private String title;
    private String url;
    private String chineseUrl;

    public PrivacyPolicyConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public PrivacyPolicyConfig setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The Chinese page for a Chinese locale when there is one, else the default page.
     */
    public String getUrl(java.util.Locale locale) {
        if (chineseUrl != null && "zh".equals(locale.getLanguage())) {
            return chineseUrl;
        }
        return url;
    }
}
