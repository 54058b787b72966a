package cn.calnolor.walkday.tool.csj;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * The custom "not interested" dialog of a template ad: one row per reason the ad offers; a tap
 * reports the reason and closes the dialog.
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }

    private final DislikeInfo dislikeInfo;
    /**
     * Null until setOnDislikeItemClick is called; taps then only close the dialog.
     */
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    // Nothing is kept: the dialog shows no "why this ad" entry, as the stand-in's dislike info offers none.
    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 16 dp in px, truncated.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        // One row per reason; with no reasons the dialog is empty.
        for (FilterWord filterWord : dislikeInfo.getFilterWords()) {
            TextView item = new TextView(getContext());
            item.setText(filterWord.getName());
            item.setTextColor(Color.DKGRAY);
            item.setPadding(padding, padding, padding, padding);
            // The reason is reported before the dialog closes.
            item.setOnClickListener(v -> {
                if (onDislikeItemClick != null) {
                    onDislikeItemClick.onItemClick(filterWord);
                }
                dismiss();
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
