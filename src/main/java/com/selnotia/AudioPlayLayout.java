package com.selnotia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.audio.AudioNetUtil;
import selnotia.audio.GetAudioCallback;
import selnotia.emoji.CSParser;
import selnotia.emoji.PortalInfo;
import selnotia.ixoshop.R;
import selnotia.util.MyLog;

import java.io.File;

/**
 * Plays one audio clip by its id: the clip is taken from the cache or downloaded through
 * AudioNetUtil, then played with a MediaPlayer. A hosting context that implements
 * AddAudioPlayLisenter keeps every player it shows, and one that implements AudioPlayListener is
 * asked before each play (so it can stop the others) and told when a play ends.
 */
public class AudioPlayLayout extends LinearLayout implements GetAudioCallback {

	public static String tag = "AudioPlayLayout-TAG";

	/** link kind of an audio clip (CSAudio) */
	static final String CS_AUDIO_KIND = "话音";

	protected ImageView playBtn = null;
	ProgressBar progressBar = null;
	TextView lenText = null;
	View shareBtn = null;

	String audioId = null;
	long audioLen = 0;

	boolean bShareVisiable = false;
	CSShareLayout.CSShareLinsenter shareListener = null;

	AudioNetUtil audioUtil = null;
	MediaPlayer player = null;
	/** id of the clip being downloaded, null when no download is awaited */
	String loadingId = null;

	final Handler handler = new Handler();

	final Runnable updateProgress = new Runnable() {
		public void run() {
			if (player != null) {
				progressBar.setProgress(player.getCurrentPosition());
				handler.postDelayed(this, 200);
			}
		}
	};

	public AudioPlayLayout(Context context) {
		super(context);
		init(context);
	}

	public AudioPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.audio_play_layout, this, true);
		playBtn = (ImageView) findViewById(R.id.play_btn);
		progressBar = (ProgressBar) findViewById(R.id.audio_progress);
		lenText = (TextView) findViewById(R.id.audio_len);
		shareBtn = findViewById(R.id.audio_share);
		audioUtil = new AudioNetUtil(context);

		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying() || loadingId != null) {
					stopPlay();
				} else {
					play();
				}
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});

		if (context instanceof AddAudioPlayLisenter) {
			((AddAudioPlayLisenter) context).addAudioPlayToList(this);
		}
	}

	/**
	 * len is the clip's length in ms. A new id stops the clip that is playing.
	 */
	public void setAudioInfo(String audioId, long len) {
		if (this.audioId != null && !this.audioId.equals(audioId)) {
			stopPlay();
		}
		this.audioId = audioId;
		this.audioLen = len;
		progressBar.setMax((int) len);
		progressBar.setProgress(0);
		showLen();
	}

	void showLen() {
		lenText.setText(isInit() ? ((audioLen + 999) / 1000) + "″" : "");
	}

	public String getAudioId() {
		return audioId;
	}

	public long getAudioLen() {
		return audioLen;
	}

	/**
	 * True when a clip is set: an id other than "" and "0", and a length.
	 */
	public boolean isInit() {
		return audioId != null && audioId.length() > 0 && !audioId.equals("0") && audioLen > 0;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void setShareVisiable(boolean b) {
		bShareVisiable = b;
		shareBtn.setVisibility(b || shareListener != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * l tells where the clip comes from (a post, another link); sharing puts that link into the
	 * clip's own link.
	 */
	public void setShareFromCSListener(CSShareLayout.CSShareLinsenter l) {
		shareListener = l;
		setShareVisiable(bShareVisiable);
	}

	void play() {
		if (getContext() instanceof AudioPlayListener
				&& ((AudioPlayListener) getContext()).onPrePlay(this)) {
			return;
		}
		if (!isInit()) {
			return;
		}
		String path = audioUtil.getAudio(audioId, this);
		if (path != null) {
			startPlayer(path);
		} else {
			loadingId = audioId;
			lenText.setText("加载中...");
		}
	}

	/**
	 * The download's end: flag is the saved file, null, or "SD not MOUNT".
	 */
	@Override
	public void loadCompleted(String flag) {
		if (loadingId == null || !loadingId.equals(audioId)) {
			return;
		}
		loadingId = null;
		showLen();
		if (flag != null && new File(flag).isFile()) {
			startPlayer(flag);
		} else {
			Toast.makeText(getContext(), "获取语音失败", Toast.LENGTH_SHORT).show();
			playEnded(false, flag == null ? "download failed" : flag);
		}
	}

	void startPlayer(String path) {
		MyLog.d(tag, "play:" + path);
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playEnded(true, null);
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
			playEnded(false, "" + e.getMessage());
			return;
		}
		playBtn.setImageResource(R.drawable.oc_voice_stop);
		handler.post(updateProgress);
	}

	/**
	 * Stops the clip (or the download awaited for it) and tells the listener that it did not play
	 * to the end.
	 */
	public void stopPlay() {
		if (loadingId != null) {
			loadingId = null;
			showLen();
		}
		if (player != null) {
			playEnded(false, "stop");
		}
	}

	void playEnded(boolean bFinish, String errCode) {
		handler.removeCallbacks(updateProgress);
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				MyLog.d(tag, "" + e.getMessage());
			}
			player.release();
			player = null;
		}
		progressBar.setProgress(0);
		playBtn.setImageResource(R.drawable.oc_voice_play);
		if (getContext() instanceof AudioPlayListener) {
			((AudioPlayListener) getContext()).onPlayCompleted(bFinish, errCode, this);
		}
	}

	/**
	 * Copies the clip's cs:// link, with the link it comes from, to the clipboard.
	 */
	void share() {
		String from = shareListener != null ? CSParser.parsePortalInfo(shareListener.getPortalInfo()) : null;
		String content = audioLen + (from != null ? ":" + from : "");
		String link = CSParser.parsePortalInfo(new PortalInfo(CS_AUDIO_KIND, audioId, content));
		if (link == null) {
			Toast.makeText(getContext(), "该语音无法分享", Toast.LENGTH_SHORT).show();
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("cs", link));
		Toast.makeText(getContext(), "语音链接已复制，粘贴即可分享", Toast.LENGTH_SHORT).show();
	}

	/** A context that keeps the players it shows (to stop them all). */
	public interface AddAudioPlayLisenter {
		public void addAudioPlayToList(AudioPlayLayout audioPlay);
	}

	public interface AudioPlayListener {
		/** Returns true to keep the clip from playing. */
		public boolean onPrePlay(AudioPlayLayout context);

		public void onPlayCompleted(boolean bFinish, String errCode, AudioPlayLayout context);
	}
}
