package net.norlalix.plus.audionotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.obterio.android.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandPlugin;

/**
 * Audio, video and photo notes: files in the app folder "avnotes/" named
 * "<lat>_<lon>_<anything>.<ext>", e.g. "34.6851_33.0413_1.3gp". Audio plays in the app, photos and
 * videos open in a viewer.
 */
public class AudioVideoNotesPlugin extends OsmandPlugin {
	private static final String TAG = AudioVideoNotesPlugin.class.getSimpleName();
	public static final String ID = "osmand.audionotes";
	public static final String NOTES_DIR = "avnotes/";
	private static final List<String> AUDIO_EXT = Arrays.asList("3gp", "m4a", "mp3", "amr", "aac", "wav", "ogg");
	private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "webm", "mkv");
	private static final List<String> PHOTO_EXT = Arrays.asList("jpg", "jpeg", "png");

	private final OsmandApplication app;

	public static class Recording {
		private final File file;
		private final double lat;
		private final double lon;
		private final String ext;

		private Recording(File file, double lat, double lon, String ext) {
			this.file = file;
			this.lat = lat;
			this.lon = lon;
			this.ext = ext;
		}

		public double getLatitude() {
			return lat;
		}

		public double getLongitude() {
			return lon;
		}

		public boolean isPhoto() {
			return PHOTO_EXT.contains(ext);
		}

		public boolean isVideo() {
			return VIDEO_EXT.contains(ext);
		}

		public boolean isAudio() {
			return AUDIO_EXT.contains(ext);
		}

		/** E.g. "Audio note 12/1/16 10:30 AM". */
		public String getDescription(Context ctx) {
			int type = isPhoto() ? R.string.recording_photo_description
					: isVideo() ? R.string.recording_video_description : R.string.recording_audio_description;
			return ctx.getString(type) + " "
					+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(file.lastModified()));
		}
	}

	public AudioVideoNotesPlugin(OsmandApplication app) {
		this.app = app;
	}

	@Override
	public String getId() {
		return ID;
	}

	/** The notes in the notes folder, newest first. */
	public List<Recording> getRecordingsSortedPublic() {
		List<Recording> list = new ArrayList<Recording>();
		File[] files = app.getAppPath(NOTES_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				Recording r = parse(f);
				if (r != null) {
					list.add(r);
				}
			}
		}
		Collections.sort(list, new Comparator<Recording>() {
			@Override
			public int compare(Recording r1, Recording r2) {
				return Long.valueOf(r2.file.lastModified()).compareTo(r1.file.lastModified());
			}
		});
		return list;
	}

	private static Recording parse(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (!f.isFile() || dot < 0) {
			return null;
		}
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		String[] parts = name.substring(0, dot).split("_");
		if (parts.length < 2 || !(AUDIO_EXT.contains(ext) || VIDEO_EXT.contains(ext) || PHOTO_EXT.contains(ext))) {
			return null;
		}
		try {
			return new Recording(f, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), ext);
		} catch (NumberFormatException e) {
			Log.d(TAG, "Not a note: " + name);
			return null;
		}
	}

	public void playRecording(final Activity ctx, final Recording r) {
		if (!r.isAudio()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(r.file), r.isPhoto() ? "image/*" : "video/*");
			try {
				ctx.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "No viewer for " + r.file, e);
				Toast.makeText(ctx, R.string.recording_can_not_be_played, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(r.file.getAbsolutePath());
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "Can not play " + r.file, e);
			player.release();
			Toast.makeText(ctx, R.string.recording_can_not_be_played, Toast.LENGTH_SHORT).show();
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(ctx).setMessage(r.getDescription(ctx))
				.setPositiveButton(R.string.recording_stop, null).create();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				player.release();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	public boolean deleteRecording(Recording r) {
		return r.file.delete();
	}
}
