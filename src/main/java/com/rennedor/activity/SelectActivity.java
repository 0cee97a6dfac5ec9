/*
 * Fragment offering two entries, photos and videos; tapping either opens PlaybackActivity with a
 * "MediaType" extra that tells it which kind to list.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.molink.john.scopecam.R;

/**
 * 选择文件Fragment
 */
public class SelectActivity extends Fragment{

    /**
     * Created once in onViewCreated and reused by both entries; each click resets the target class
     * and overwrites the extra before starting.
     */
    private Intent intent=null;
    private RelativeLayout select_photo_layout,select_video_layuot;
    public static final String TAG = "SelectActivity";

    public static Fragment newInstance() {
        return new SelectActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return  inflater.inflate(R.layout.activity_select, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        select_photo_layout = view.findViewById(R.id.select_photo_layout);
        select_video_layuot = view.findViewById(R.id.select_video_layuot);
        intent=new Intent();
        select_photo_layout.setOnClickListener(onClickListener);
        select_video_layuot.setOnClickListener(onClickListener);
}
    private  View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.select_photo_layout:
                    intent.setClass(getActivity(), PlaybackActivity.class);
                    // 1 is sent for the photo entry and 2 for the video entry.
                    intent.putExtra("MediaType",1);
                    startActivity(intent);
                    break;
                case R.id.select_video_layuot:
                    intent.setClass(getActivity(), PlaybackActivity.class);
                    intent.putExtra("MediaType",2);//2代表视频
                    startActivity(intent);
                    break;
            }
        }
    };
}
