/*
 * Shows an operation guide made of seven collapsible sections; tapping a section's header row
 * opens or closes it and swaps the row's arrow icon. Two of the texts mix string resources with
 * inline icons. descString and desc build HTML whose img sources are drawable resource ids written
 * as decimal numbers. The ImageGetter from getImageGetterInstance turns each id back into a
 * drawable sized to 1.5 times the medium text size. The back button finishes the screen.
 */
package com.tornerio.set;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.boluke.lost.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Introduction extends Activity
{
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;

	@ViewInject(R.id.ib_power)
	private ImageButton ib_power;
	@ViewInject(R.id.ib_lianjie)
	private ImageButton ib_lianjie;
	@ViewInject(R.id.ib_warning)
	private ImageButton ib_warning;
	@ViewInject(R.id.ib_disturb)
	private ImageButton ib_disturb;
	@ViewInject(R.id.ib_pictures)
	private ImageButton ib_pictures;
	@ViewInject(R.id.ib_positioning)
	private ImageButton ib_positioning;
	@ViewInject(R.id.ib_setting)
	private ImageButton ib_setting;

	@ViewInject(R.id.rlpower)
	private RelativeLayout rlpower;
	@ViewInject(R.id.rl_lianjie)
	private RelativeLayout rl_lianjie;
	@ViewInject(R.id.rl_warningg)
	private RelativeLayout rl_warningg;
	@ViewInject(R.id.rl_disturb)
	private RelativeLayout rl_disturb;
	@ViewInject(R.id.rl_pictures)
	private RelativeLayout rl_pictures;
	@ViewInject(R.id.rl_positioning)
	private RelativeLayout rl_positioning;
	@ViewInject(R.id.rl_setting)
	private RelativeLayout rl_setting;

	/**
	 * One flag is shared by all seven rows and flipped by a click on any of them. Whether a row's
	 * section is shown or hidden follows that section's own visibility.
	 */
	public boolean open = true;
	@ViewInject(R.id.tv_warningg1)
	private TextView tv_warningg1;
	@ViewInject(R.id.tv_lianjie1)
	private TextView tv_lianjie1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.introduction);

		ViewUtils.inject(this);

		tv_name.setText(R.string.operationguide);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
		// Html.fromHtml calls the getter once for each img tag; passing null as the tag handler
		// means tags that Html does not know are skipped.
		tv_lianjie1.setText(Html.fromHtml(descString(), getImageGetterInstance(), null));
		tv_warningg1.setText(Html.fromHtml(desc(), getImageGetterInstance(), null));
	}

	/**
	 * Builds text, the item2 icon, text, the item1 icon, then text, so the icons sit between the
	 * three lianjie strings. Each id is concatenated as its decimal int value, which getDrawable
	 * parses back.
	 */
	private String descString()
	{
		return getResources().getString(R.string.lianjie1) + "<img src='" + R.drawable.item2 + "'/>"
				+ getResources().getString(R.string.lianjie2) + "<img src='" + R.drawable.item1 + "'/>"
				+ getResources().getString(R.string.lianjie3);
	}

	/**
	 * Uses the same scheme as descString but ends with an icon: lianjieoff, lianjieon and
	 * lianjieoff follow the three baojing strings in turn.
	 */
	private String desc()
	{
		return getResources().getString(R.string.baojing1) + "<img src='" + R.drawable.lianjieoff + "'/>"
				+ getResources().getString(R.string.baojing2) + "<img src='" + R.drawable.lianjieon + "'/>"
				+ getResources().getString(R.string.baojing3) + "<img src='" + R.drawable.lianjieoff + "'/>";
	}

	/**
	 * Returns a new getter on each call, and that getter reads the dimension and loads the
	 * drawable afresh for every image it is asked for.
	 */
	public Html.ImageGetter getImageGetterInstance()
	{
		Html.ImageGetter imgGetter = new Html.ImageGetter()
		{
			@Override
			public Drawable getDrawable(String source)
			{
				// The target icon height is textSizeMedium in pixels times 1.5, truncated; for
				// example, 16px gives 24.
				int fontH = (int) (getResources().getDimension(R.dimen.textSizeMedium) * 1.5);
				// The source is the number written by descString or desc; a non-numeric src in any
				// HTML passed to this getter would throw NumberFormatException here.
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);

				// The cast applies after the multiply, so the aspect ratio is kept. A 30x20 image
				// gives 1.5 * 24 = 36 at fontH 24.
				int w = (int) ((float) d.getIntrinsicWidth() / d.getIntrinsicHeight() * fontH); // 根据原始图片的H/W比例来设置刚刚好的大小
				// Reached when the scaled width rounds down to 0; the intrinsic width is used
				// instead.
				if (0 == w)
					w = d.getIntrinsicWidth();
				// The height stays fontH even when the width fell back to the intrinsic width
				// above, so that case does not keep the aspect ratio.
				int h = fontH;
				d.setBounds(0, 0, w, h);
				return d;
			}
		};
		return imgGetter;
	}

	/**
	 * Header rows rl1 to rl7 map in order to the sections power, lianjie, warningg, disturb,
	 * pictures, positioning and setting. The title's right button is not in this list and is
	 * hidden in onCreate.
	 */
	@OnClick({R.id.rl1,R.id.rl2,R.id.rl3,R.id.rl4,R.id.rl5,R.id.rl6,R.id.rl7,R.id.all_title_back })
	private void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.all_title_back:
				finish();
				break;
			case R.id.rl1:
				// Any state but VISIBLE, whether GONE or INVISIBLE, counts as closed, so the tap
				// opens the section and shows the down arrow; a second tap hides it with GONE. The
				// other six cases repeat this for their own section.
				if (rlpower.getVisibility() != View.VISIBLE)
				{
					ib_power.setBackgroundResource(R.drawable.arrowsdowm);
					rlpower.setVisibility(View.VISIBLE);
					open = false;
				}
				else
				{
					ib_power.setBackgroundResource(R.drawable.arrows);
					rlpower.setVisibility(View.GONE);
					open = true;
				}
				break;
			case R.id.rl2:
				if (rl_lianjie.getVisibility() != View.VISIBLE)
				{
					ib_lianjie.setBackgroundResource(R.drawable.arrowsdowm);
					rl_lianjie.setVisibility(View.VISIBLE);
					open = false;
				}
				else
				{
					ib_lianjie.setBackgroundResource(R.drawable.arrows);
					rl_lianjie.setVisibility(View.GONE);
					open = true;
				}
				break;
			case R.id.rl3:
				if (rl_warningg.getVisibility() != View.VISIBLE)
				{
					ib_warning.setBackgroundResource(R.drawable.arrowsdowm);
					rl_warningg.setVisibility(View.VISIBLE);
					open = false;
				}
				else
				{
					ib_warning.setBackgroundResource(R.drawable.arrows);
					rl_warningg.setVisibility(View.GONE);
					open = true;
				}
				break;
			case R.id.rl4:
				if (rl_disturb.getVisibility() != View.VISIBLE)
				{
					ib_disturb.setBackgroundResource(R.drawable.arrowsdowm);
					rl_disturb.setVisibility(View.VISIBLE);
					open = false;
				}
				else
				{
					ib_disturb.setBackgroundResource(R.drawable.arrows);
					rl_disturb.setVisibility(View.GONE);
					open = true;
				}
				break;
			case R.id.rl5:
				if (rl_pictures.getVisibility() != View.VISIBLE)
				{
					ib_pictures.setBackgroundResource(R.drawable.arrowsdowm);
					rl_pictures.setVisibility(View.VISIBLE);
					open = false;
				}
				else
				{
					ib_pictures.setBackgroundResource(R.drawable.arrows);
					rl_pictures.setVisibility(View.GONE);
					open = true;
				}
				break;
			case R.id.rl6:
				if (rl_positioning.getVisibility() != View.VISIBLE)
				{
					ib_positioning.setBackgroundResource(R.drawable.arrowsdowm);
					rl_positioning.setVisibility(View.VISIBLE);
					open = false;
				}
				else
				{
					ib_positioning.setBackgroundResource(R.drawable.arrows);
					rl_positioning.setVisibility(View.GONE);
					open = true;
				}
				break;
			case R.id.rl7:
				if (rl_setting.getVisibility() != View.VISIBLE)
				{
					ib_setting.setBackgroundResource(R.drawable.arrowsdowm);
					rl_setting.setVisibility(View.VISIBLE);
					open = false;
				}
				else
				{
					ib_setting.setBackgroundResource(R.drawable.arrows);
					rl_setting.setVisibility(View.GONE);
					open = true;
				}
				break;

		}
	}
}
