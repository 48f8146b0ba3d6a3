/*
 * A compound list row that inflates widget_music into itself and shows a song title and a singer
 * name. The lower panel, layout_xia, starts hidden, and each tap on xiala_img flips it between
 * visible and gone. The four image views are public so that callers can attach their own listeners
 * to them.
 */
package com.ralrelix.funny.util.zhongyin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelix.funny2.R;

public class MusicItem extends LinearLayout {
	private TextView music_tv, name_tv;
	public ImageView xiala_img, cailing_img, quanqu_img, lingsheng_img;
	private LinearLayout layout_shang, layout_xia;
	/**
	 * Mirrors layout_xia's visibility and is true while the panel is shown. It must start false to
	 * match the GONE visibility set in the constructor.
	 */
	private boolean updown = false;

	public MusicItem(Context context) {
		this(context, null);
	}

	public MusicItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, which is why
		// the findViewById calls below can find them.
		inflater.inflate(R.layout.widget_music, this);

		music_tv = (TextView) findViewById(R.id.music_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		xiala_img = (ImageView) findViewById(R.id.xiala_img);
		cailing_img = (ImageView) findViewById(R.id.cailing_img);
		quanqu_img = (ImageView) findViewById(R.id.quanqu_img);
		lingsheng_img = (ImageView) findViewById(R.id.lingsheng_img);
		layout_shang = (LinearLayout) findViewById(R.id.layout_shang);
		layout_xia = (LinearLayout) findViewById(R.id.layout_xia);

		layout_xia.setVisibility(View.GONE);

		xiala_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updown != true) {
					layout_xia.setVisibility(View.VISIBLE);
					updown = true;
				} else {
					layout_xia.setVisibility(View.GONE);
					updown = false;
				}
			}
		});

	}

	public void setMusic(String music) {
		music_tv.setText(music);
	}

	public void setName(String name) {
		name_tv.setText(name);
	}

}
