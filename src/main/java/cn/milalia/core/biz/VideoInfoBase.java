/*
 * Keeps each record as a JSON string in a private SharedPreferences file, keyed by its id. save
 * writes the record, delete removes it, and listAll parses every entry back into new objects
 * sorted by createTime. get is a linear search over listAll, so each lookup reparses the whole
 * store and returns a fresh copy; changes to that copy persist only through save. init must run
 * before save, because it makes the id that the key depends on.
 */
package cn.milalia.core.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A recorded video's record, kept in SharedPreferences. Status: above 0 while recording, 0 once
 * finished.
 */
public class VideoInfoBase {
	private static final String PREFS = "milalia_videos";

	private String id;
	private String path;
	private int status;
	private long createTime;
	private String text;
	private HashMap<String, String> customAttrs;

	/** A new record, recording, with a default path in the app's external files dir. */
	public void init() {
		createTime = System.currentTimeMillis();
		// Creation millis plus the hex identity hash, so two records made in the same millisecond
		// still get distinct ids in nearly every case.
		id = createTime + "-" + Integer.toHexString(System.identityHashCode(this));
		status = 1;
		// When getExternalFilesDir gives null (no external storage), File treats the child alone,
		// giving a relative "videos" path.
		File dir = new File(MobSDK.getContext().getExternalFilesDir(null), "videos");
		path = new File(dir, id + ".mp4").getAbsolutePath();
	}

	private static SharedPreferences prefs() {
		return MobSDK.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void save() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id).put("path", path).put("status", status).put("createTime", createTime);
			// A null text makes JSONObject drop the key, and listAll's optString fallback reads it
			// back as null.
			json.put("text", text);
			if (customAttrs != null) {
				json.put("customAttrs", new JSONObject(customAttrs));
			}
			// commit writes synchronously; its boolean result is not checked.
			prefs().edit().putString(id, json.toString()).commit();
		} catch (Throwable t) {
			// Any failure, such as a JSON error, is logged and leaves the stored entry as it was.
			BizLogger.getInstance().w(t);
		}
	}

	public void delete() {
		prefs().edit().remove(id).commit();
	}

	public static VideoInfoBase get(String id) {
		for (VideoInfoBase vi : listAll()) {
			// A null id argument matches nothing, so the result is null.
			if (vi.id.equals(id)) {
				return vi;
			}
		}
		return null;
	}

	/** Every saved record, oldest first. */
	public static ArrayList<VideoInfoBase> listAll() {
		ArrayList<VideoInfoBase> list = new ArrayList<VideoInfoBase>();
		// Each value is cast to String; a non-string or malformed entry throws inside the try and
		// is skipped with a warning instead of failing the whole list.
		for (Object value : prefs().getAll().values()) {
			try {
				JSONObject json = new JSONObject((String) value);
				VideoInfoBase vi = new VideoInfoBase();
				vi.id = json.getString("id");
				vi.path = json.optString("path", null);
				vi.status = json.getInt("status");
				vi.createTime = json.getLong("createTime");
				vi.text = json.optString("text", null);
				JSONObject attrs = json.optJSONObject("customAttrs");
				if (attrs != null) {
					vi.customAttrs = new HashMap<String, String>();
					for (Iterator<String> keys = attrs.keys(); keys.hasNext();) {
						String key = keys.next();
						vi.customAttrs.put(key, attrs.getString(key));
					}
				}
				list.add(vi);
			} catch (Throwable t) {
				BizLogger.getInstance().w(t);
			}
		}
		Collections.sort(list, new Comparator<VideoInfoBase>() {
			public int compare(VideoInfoBase a, VideoInfoBase b) {
				// Long.compare avoids the overflow a subtraction could cause; the sort is stable,
				// so equal times keep the map's iteration order.
				return Long.compare(a.createTime, b.createTime);
			}
		});
		return list;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public HashMap<String, String> getCustomAttrs() {
		return customAttrs;
	}

	public void setCustomAttrs(HashMap<String, String> customAttrs) {
		this.customAttrs = customAttrs;
	}
}
