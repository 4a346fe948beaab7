package v4;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the album picture search site: an image search page whose HTML is scanned for
 * the addresses of JPEG and PNG pictures. The code names no such site: the system property
 * "picture.search.url" points it at one (e.g. site.PictureSiteServer); without it a search fails.
 */
public class DefaultPictureSource implements PictureSource {

    private static final String DEFAULT_URL = "";
    private static final Pattern PICTURE = Pattern.compile(
            "https?://[^\"'\\s<>]+?\\.(?:jpe?g|png)", Pattern.CASE_INSENSITIVE);

    @Override
    public String buildSearchUrl(String title, String artist) {
        String query = (title == null ? "" : title) + (artist == null || artist.isEmpty() ? "" : " " + artist) + " cover";
        try {
            query = URLEncoder.encode(query.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return System.getProperty("picture.search.url", DEFAULT_URL) + query;
    }

    @Override
    public List<String> parsePictureUrls(String html) {
        List<String> urls = new ArrayList<>();
        if (html == null) {
            return urls;
        }
        Matcher matcher = PICTURE.matcher(html.replace("&amp;", "&").replace("\\/", "/"));
        while (matcher.find()) {
            String url = matcher.group();
            if (!urls.contains(url)) {
                urls.add(url);
            }
        }
        return urls;
    }
}
