/*
 * Shows an issue's page thumbnails in a grid and sends the tapped page back to the viewer
 * activity. The constructor turns each page's XML source path into a JPEG path under the issue's
 * thumbnails folder, one entry per page in page order. setCurrentPage stores the path to
 * highlight, the adapter compares each row against it, and onResume scrolls to it. Call
 * setCurrentPage before the fragment resumes; otherwise currentPage is null and indexOf returns
 * -1. A tap maps the JPEG name back to an XML name, passes it to setLink and goes back.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ThumbListFragment extends Fragment {
    private IIssue mIssue;
    private ArrayList<String> arrThumb;
    private String currentPage;
    private GridView mGridView;
    private ThumbAdapter mAdapter;

    public ThumbListFragment() {
        // Passes a null issue, so this constructor always throws the NullPointerException below.
        this(null, null);
    }

    public ThumbListFragment(IIssue issue, ArrayList<N2GViewerActivity.Page> arrPages) {
        this.mIssue = issue;

        if (this.mIssue == null) {
            throw new NullPointerException("(N2GViewerFragment) Issue is null!");
        }

        this.arrThumb = new ArrayList<String>();

        if (arrPages != null) {
            for (N2GViewerActivity.Page page : arrPages) {
                // A page with an empty source adds a null entry, so grid positions still match
                // page indices.
                arrThumb.add(this.getThumbPathByXmlPath(page.source));
            }
        }
    }

    /**
     * Example: source "/x/pages/p3.xml" with content path "/c" gives "/c/thumbnails/p3.jpg"; only
     * the file name is kept, and every ".xml" in it is replaced.
     */
    private String getThumbPathByXmlPath(String xmlPath) {
        if (TextUtils.isEmpty(xmlPath)) {
            return null;
        }

        File file = new File(xmlPath);
        String xmlName = file.getName();
        String thumbName = xmlName.replace(".xml", ".jpg");

        return new File(this.mIssue.getContentPath() + "/thumbnails/" + thumbName).getAbsolutePath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.viewer_res_layout_fragment_thumb, container, false);
        this.mGridView = (GridView) v.findViewById(R.id.grid_thumb);
        this.mAdapter = new ThumbAdapter();
        this.mGridView.setAdapter(this.mAdapter);
        this.mGridView.setSelector(android.R.color.transparent);
        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String thumb = mAdapter.getItem(position);
                // A page with an empty source has a null entry and no page to open.
                if (thumb == null) {
                    return;
                }
                File file = new File(thumb);
                // Reverses the thumbnail naming, e.g. "p3.jpg" gives link "p3.xml".
                String link = file.getName().replace(".jpg", ".xml");
                ((N2GViewerActivity) ThumbListFragment.this.getActivity()).setLink(link);
                // The link is stored before the back press removes this screen.
                ThumbListFragment.this.getActivity().onBackPressed();
            }
        });

        return v;
    }

    public void setCurrentPage(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            // A null or empty name selects the first thumbnail; with no pages, get(0) throws
            // IndexOutOfBoundsException.
            this.currentPage = arrThumb.get(0);
        } else {
            // Builds the same path form as getThumbPathByXmlPath so indexOf and equals can match,
            // but pageName is used as is, so it matches only when it is a bare file name such as
            // "p3.xml".
            this.currentPage = new File(this.mIssue.getContentPath() + "/thumbnails/" + pageName.replace(".xml",
                    ".jpg")).getAbsolutePath();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 위치 갱신
        this.mGridView.post(new Runnable() {

            @Override
            public void run() {
                int index = arrThumb.indexOf(currentPage);
                mGridView.setSelection(index);
            }
        });
    }

    private class ThumbAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ThumbAdapter() {
            // Calls getActivity, so the adapter must be created while the fragment is attached, as
            // in onCreateView.
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrThumb.size();
        }

        @Override
        public String getItem(int position) {
            return arrThumb.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0; the click listener relies on position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;

            // Recycled rows reuse convertView, which is why the background is set in both branches
            // below, so an old highlight does not carry over.
            if (convertView != null) {
                v = convertView;
            } else {
                v = this.inflater.inflate(R.layout.viewer_res_item_thumb_grid, parent, false);
            }

            String thumbPath = arrThumb.get(position);
            ImageView ivThumb = (ImageView) v.findViewById(R.id.iv_thumb);
            Utils.setImageByPath(ivThumb, thumbPath);

            if (thumbPath != null && thumbPath.equals(currentPage)) {
                ivThumb.setBackgroundResource(R.color.viewer_res_bg_thumb_highlight);
            } else {
                ivThumb.setBackgroundResource(android.R.color.transparent);
            }

            TextView tvNumber = (TextView) v.findViewById(R.id.tv_page_number);
            // Shows a 1-based number, e.g. position 0 displays "1".
            tvNumber.setText("" + (position + 1));

            return v;
        }
    }
}
