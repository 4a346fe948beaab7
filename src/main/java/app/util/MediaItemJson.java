/*
 * Converts lists of MediaItem to and from a JSON array string, one object per item. toJson writes
 * fifteen keys and fromJson reads the same fifteen back, supplying defaults for absent keys and
 * setting media type 1 on every item.
 */
package app.util;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ListUtils;
import util.Logger;

public class MediaItemJson {

    public static String toJson(List<MediaItem> list) {
        // A list that ListUtils.isEmpty reports as empty gives the empty string, not "[]". Passing
        // that to fromJson throws, because JSONArray cannot parse an empty string.
        if (ListUtils.isEmpty(list)) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (MediaItem item : list) {
                JSONObject object = new JSONObject();
                // The id goes under both local_id and _id. JSONObject.put drops any key whose
                // value is null, such as an absent lyric path.
                object.put("local_id", item.getId());
                object.put("_id", item.getId());
                object.put("title", item.getTitle());
                object.put("path", item.getPath());
                object.put("size", item.getSize());
                object.put("duration", item.getDuration());
                object.put("album", item.getAlbum());
                object.put("albumId", item.getAlbumId());
                object.put("albumNetPath", item.getAlbumArt());
                object.put("lrcPath", item.getLyricPath());
                object.put("recentPlayTime", item.getLastPlayTime());
                object.put("rememberTime", item.getPlayPosition());
                object.put("dateTaken", item.getDate());
                object.put("width", item.getWidth());
                object.put("height", item.getHeight());
                jsonArray.put(object);
            }
        } catch (Exception e) {
            // A failure stops the loop but keeps the objects already added, so the result can hold
            // only the first part of the list.
            Logger.error("MediaSafe", e);
        }

        return jsonArray.toString();
    }

    public static List<MediaItem> fromJson(String json) {
        List<MediaItem> list = new ArrayList<>();
        try {
            // Malformed text makes JSONArray throw, and the exception is rethrown unchecked, so no
            // partial list is returned.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MediaItem mediaItem = new MediaItem();
                mediaItem.setId(jsonObject.optInt("local_id", 0));
                // This second setId overwrites the first, so the id comes from _id and is 0 when
                // _id is missing.
                mediaItem.setId(jsonObject.optInt("_id", 0));
                mediaItem.setTitle(jsonObject.optString("title", "unknown"));
                mediaItem.setPath(jsonObject.optString("path", "unknown"));
                mediaItem.setSize(jsonObject.optLong("size", 0));
                mediaItem.setDuration(jsonObject.optInt("duration", 0));
                mediaItem.setAlbum(jsonObject.optString("album", "unknown"));
                mediaItem.setAlbumId(jsonObject.optLong("albumId", 0));
                // optString with no fallback gives "" when albumNetPath is absent, while lrcPath
                // falls back to null.
                mediaItem.setAlbumArt(jsonObject.optString("albumNetPath"));
                mediaItem.setLyricPath(jsonObject.optString("lrcPath", null));
                mediaItem.setDate(jsonObject.optLong("dateTaken", 0));
                mediaItem.setWidth(jsonObject.optInt("width", 0));
                mediaItem.setHeight(jsonObject.optInt("height", 0));
                mediaItem.setLastPlayTime(jsonObject.optLong("recentPlayTime", 0));
                mediaItem.setPlayPosition(jsonObject.optInt("rememberTime", 0));
                // toJson does not write the media type; every parsed item gets 1.
                mediaItem.setMediaType(1);
                list.add(mediaItem);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return list;
    }
}
