/*
 * Footer view whose button visibility and status text are both worked out from the more flag and
 * the listener, so setCb and setPageInfo can be called in any order.
 */
package com.bratetec.smartstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetec.smartstore.R;

/**
 * List footer: paging status, and a load-more button while page < totalPage, no page is loading and
 * a listener is set.
 */
public class PageItemView extends RelativeLayout {

    public interface PageClickListener {
        void onLoadMore(PageItemView view);
    }

    private TextView statusView;
    private Button loadMoreButton;
    private PageClickListener cb;
    /**
     * False until setPageInfo runs, so setCb alone never shows the button.
     */
    private boolean more;

    public PageItemView(Context context) {
        super(context);
        initViews();
    }

    public PageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_item, this, true);
        statusView = findViewById(R.id.pageStatusView);
        loadMoreButton = findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.onLoadMore(PageItemView.this);
                }
            }
        });
    }

    public PageClickListener getCb() {
        return cb;
    }

    public void setCb(PageClickListener cb) {
        this.cb = cb;
        loadMoreButton.setVisibility(more && cb != null ? VISIBLE : GONE);
    }

    // loading: a page is on its way, so the footer says so and offers no load-more.
    public void setPageInfo(Integer totalRecord, Integer page, Integer totalPage, int loadedCount, boolean loading) {
        // A null page or totalPage means no more, and the null checks come before unboxing. Page 2
        // of 5, not loading, gives true; page 5 of 5 gives false.
        more = !loading && page != null && totalPage != null && page < totalPage;
        loadMoreButton.setVisibility(more && cb != null ? VISIBLE : GONE);
        if (loading) {
            // Loading takes precedence over every other status.
            statusView.setText("加载中…");
        } else if (totalRecord == null || totalRecord == 0) {
            statusView.setText("暂无数据");
        } else if (more) {
            // For example, loadedCount 20 and totalRecord 48 show loaded 20/48 items.
            statusView.setText("已加载 " + loadedCount + "/" + totalRecord + " 条");
        } else {
            statusView.setText("没有更多了（共 " + totalRecord + " 条）");
        }
    }
}
