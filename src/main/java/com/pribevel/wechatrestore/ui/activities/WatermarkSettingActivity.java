/*
 * Edits watermark settings held in one StampParam that arrives in the launching Intent and goes
 * back in the result. initView reads the parameter, binds the views, fills them from it through
 * initViewData, and only then attaches listeners. After that, every seek bar, dialog and button
 * writes straight into that same object and updates its own label. The alignment choice also
 * decides whether the horizontal and vertical spacing panels are shown. Pressing the confirm menu
 * item returns the edited object with RESULT_OK and closes the screen.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.pribevel.wechatrestore.http.StampAlignmentEnum;
import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.ListUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置水印参数
 */
public class WatermarkSettingActivity extends BaseActivity {
    /**
     * Intent extra key used both to read the incoming StampParam and to return the edited one, so
     * caller and result share one key.
     */
    public static final String EXTRA_STAMP_PARAM = "EXTRA_STAMP_PARAM";

    private TextView tvAlignment;
    private View vbtnAlignment;
    private TextView tvColor;
    private View vbtnColor;
    private SeekBar seekbarTextSize;
    private TextView tvTextSize;
    private SeekBar seekbarHorizontalSpace;
    private TextView tvHorizontalSpace;
    private SeekBar seekbarVerticalSpace;
    private TextView tvVerticalSpace;
    private SeekBar seekbarMargin;
    private TextView tvMargin;
    private SeekBar seekbarOpacity;
    private TextView tvOpacity;
    private SeekBar seekbarRotate;
    private TextView tvRotate;

    private TextView tvContent;

    private View vbtnContent;

    /**
     * The single mutable watermark state: all listeners and dialogs write into it, and
     * okButtonClick sends it back. It is null until parseIntent runs.
     */
    private StampParam stampParam;

    /**
     * Formats opacity with exactly two decimals, so 0.5 shows as 0.50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Panels holding the spacing bars; showHideViews shows them only for full-page alignment.
     */
    private View panelHorizontalSpace;
    private View panelVerticalSpace;

    @Override
    protected void initView() {
        // Must run first, because every later step reads stampParam.
        parseIntent();

        setToolbarTitle("水印设置").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvAlignment = findViewById(R.id.tvAlignment);
        vbtnAlignment = findViewById(R.id.vbtnAlignment);

        tvColor = findViewById(R.id.tvColor);
        vbtnColor = findViewById(R.id.vbtnColor);

        seekbarTextSize = findViewById(R.id.seekbarTextSize);
        tvTextSize = findViewById(R.id.tvTextSize);

        seekbarHorizontalSpace = findViewById(R.id.seekbarHorizontalSpace);
        tvHorizontalSpace = findViewById(R.id.tvHorizontalSpace);

        seekbarVerticalSpace = findViewById(R.id.seekbarVerticalSpace);
        tvVerticalSpace = findViewById(R.id.tvVerticalSpace);

        seekbarMargin = findViewById(R.id.seekbarMargin);
        tvMargin = findViewById(R.id.tvMargin);

        seekbarOpacity = findViewById(R.id.seekbarOpacity);
        tvOpacity = findViewById(R.id.tvOpacity);

        seekbarRotate = findViewById(R.id.seekbarRotate);
        tvRotate = findViewById(R.id.tvRotate);

        tvContent = findViewById(R.id.tvContent);
        vbtnContent = findViewById(R.id.vbtnContent);

        panelHorizontalSpace = findViewById(R.id.panelHorizontalSpace);
        panelVerticalSpace = findViewById(R.id.panelVerticalSpace);

        // Fills the views before any seek bar listener is attached, so the initial setProgress
        // calls don't pass through onProgressChanged; each label is set directly instead.
        initViewData();

        vbtnAlignment.setOnClickListener((view) -> {
            showAlignments();
        });

        vbtnColor.setOnClickListener((view) -> {
            showColors();
        });

        // Each bar's listener copies the progress into its label and into stampParam on every
        // change, whether the user made it or not; the spacing, margin and rotation bars below
        // follow the same pattern.
        seekbarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvTextSize.setText("" + progress);
                stampParam.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarHorizontalSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvHorizontalSpace.setText("" + progress);
                stampParam.setHorizontalSpace(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarVerticalSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVerticalSpace.setText("" + progress);
                stampParam.setVerticalSpace(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarMargin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvMargin.setText("" + progress);
                stampParam.setMargin(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opacity is the only scaled bar: the integer progress is divided by 100, so progress 35
        // becomes 0.35 in both the label and stampParam.
        seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvOpacity.setText(decimalFormat.format((double) progress / 100.0));
                stampParam.setOpacity((double) progress / 100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvRotate.setText("" + progress);
                stampParam.setRotate(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        vbtnContent.setOnClickListener((view) -> {
            showEditContent();
        });

        // Pressing the confirm item hands the edited parameters back to the caller.
        View tvMenuOk = findViewById(R.id.tvMenuOk);
        tvMenuOk.setOnClickListener((view) -> {
            okButtonClick();
        });

    }

    /**
     * Opens a multi-line text input prefilled with the current content. The input callback is
     * empty because the positive button reads the edit text itself. With autoDismiss off, each
     * button dismisses the dialog explicitly, and tapping outside does not close it.
     */
    private void showEditContent() {
        new MaterialDialog.Builder(this)
            .title("请输入水印的内容")
            .content("可以换行")
            .input("请输入水印的内容", stampParam.getContent(), new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    //什么都不做
                }
            }).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            .positiveText("确定")
            .onPositive((dialog, which) -> {
                // Stores the text and updates the label with the same value; an empty entry is
                // accepted as is.
                stampParam.setContent(dialog.getInputEditText().getText().toString());
                tvContent.setText(dialog.getInputEditText().getText().toString());
                dialog.dismiss();
            })
            .negativeText("取消")
            .onNegative((dialog, which) -> {
                dialog.dismiss();
            })
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .show();

    }

    /**
     * Opens a color wheel that starts at the current font color. On confirm, the chosen color is
     * split into red, green and blue channels, each 0 to 255, and stored; its alpha is not kept in
     * stampParam.
     */
    private void showColors() {
        int initColor = Color.rgb(stampParam.getFontColorR(),
                stampParam.getFontColorG(),
                stampParam.getFontColorB());

        ColorPickerDialogBuilder
                .with(this)
                .setTitle("选择颜色")
                .initialColor(initColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("确定", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        int red = Color.red(selectedColor);
                        int green = Color.green(selectedColor);
                        int blue = Color.blue(selectedColor);

                        stampParam.setFontColorR(red);
                        stampParam.setFontColorG(green);
                        stampParam.setFontColorB(blue);
                        // The swatch uses the full picked color, while stampParam keeps only its
                        // three channels.
                        tvColor.setBackgroundColor(selectedColor);

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Reads the parameters passed by the caller under EXTRA_STAMP_PARAM; this object is changed in
     * place until it is returned.
     */
    void parseIntent() {
        Intent intent = getIntent();
        stampParam = intent.getParcelableExtra(EXTRA_STAMP_PARAM);
    }

    /**
     * Copies every field of stampParam into its label and bar. The casts to int drop any fraction
     * on a bar, while each label prints the value exactly as the getter returns it.
     */
    void initViewData() {
        tvColor.setBackgroundColor(Color.rgb(
                stampParam.getFontColorR(),
                stampParam.getFontColorG(),
                stampParam.getFontColorB()
                ));
        // The alignment label shows the enum's description, the same text that showAlignments
        // lists.
        tvAlignment.setText(stampParam.getAlignment().getDesc());

        tvTextSize.setText("" + stampParam.getTextSize());
        seekbarTextSize.setProgress((int)stampParam.getTextSize());

        tvHorizontalSpace.setText("" + stampParam.getHorizontalSpace());
        seekbarHorizontalSpace.setProgress((int)stampParam.getHorizontalSpace());

        tvVerticalSpace.setText("" + stampParam.getVerticalSpace());
        seekbarVerticalSpace.setProgress((int)stampParam.getVerticalSpace());

        tvMargin.setText("" + stampParam.getMargin());
        seekbarMargin.setProgress((int)stampParam.getMargin());

        tvRotate.setText("" + stampParam.getRotate());
        seekbarRotate.setProgress((int)stampParam.getRotate());

        // Opacity is shown as a two-decimal fraction, as the listener shows it; the bar scales by
        // 100.
        tvOpacity.setText(decimalFormat.format(stampParam.getOpacity()));
        seekbarOpacity.setProgress((int)(stampParam.getOpacity() * 100));

        tvContent.setText(stampParam.getContent());

        // Applies the visibility rule for the loaded alignment, so the spacing panels start hidden
        // unless it is full page.
        showHideViews();
    }

    /**
     * Both spacing panels are visible only for FULL_PAGE and are removed from the layout (GONE)
     * otherwise; the stored spacing values stay unchanged either way.
     */
    void showHideViews() {
        if (stampParam.getAlignment() == StampAlignmentEnum.FULL_PAGE) {
            panelHorizontalSpace.setVisibility(View.VISIBLE);
            panelVerticalSpace.setVisibility(View.VISIBLE);
        } else {
            panelHorizontalSpace.setVisibility(View.GONE);
            panelVerticalSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the edited stampParam in a new Intent under EXTRA_STAMP_PARAM, sets RESULT_OK and
     * finishes the activity.
     */
    public void okButtonClick() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_STAMP_PARAM, stampParam);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Lists the alignment descriptions in enum declaration order, so a position in alignmentDescs
     * is also an index into stampAlignmentEnums. When the single-choice callback runs, it looks up
     * the chosen text again, stores the matching enum, updates the label and re-evaluates the
     * panels. The positive button's handler is empty and autoDismiss is off, so the callbacks
     * close the dialog themselves.
     */
    void showAlignments() {
        StampAlignmentEnum[] stampAlignmentEnums = StampAlignmentEnum.values();

        List<String> alignmentDescs = new ArrayList<>();

        for (StampAlignmentEnum stampAlignmentEnum : stampAlignmentEnums) {
            alignmentDescs.add(stampAlignmentEnum.getDesc());
        }

        // The list is built with index 0 preselected; after show() the selection moves to the
        // position of the current alignment.
        new MaterialDialog.Builder(this)
                .title("请选择水印位置")
                .items(alignmentDescs)
                .positiveText("确定")
                .onPositive((dialog, which) -> {

                })
                .itemsCallbackSingleChoice(0, (dialog, itemView, which, text) -> {
                    // Maps the chosen text back to its position. A result of -1 shows a prompt and
                    // leaves the dialog open, and the callback returns true in both branches.
                    int index = ListUtil.indexOf(alignmentDescs, text.toString());
                    if (index != -1) {
                        dialog.dismiss();
                        StampAlignmentEnum stampAlignmentEnum = stampAlignmentEnums[index];
                        stampParam.setAlignment(stampAlignmentEnum);
                        tvAlignment.setText(stampAlignmentEnum.getDesc());

                        showHideViews();

                        dialog.dismiss();

                        return true;
                    } else {
                        ToastUtil.showToast("请选择水印位置");
                    }
                    return true;
                })
                .negativeText("取消")
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                }).autoDismiss(false)
                .canceledOnTouchOutside(false)
                .show()
                .setSelectedIndex(ListUtil.indexOf(alignmentDescs, stampParam.getAlignment().getDesc()));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
