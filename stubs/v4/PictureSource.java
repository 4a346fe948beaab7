package v4;

import java.util.List;

/**
 * Stands in for the album picture search site the app asks for cover pictures: how to ask it
 * and how to read its answer.
 */
public interface PictureSource {

    /**
     * The address of the search page for an album or song.
     */
    String buildSearchUrl(String title, String artist);

    /**
     * The picture addresses found in the search page, in page order.
     */
    List<String> parsePictureUrls(String html);
}
