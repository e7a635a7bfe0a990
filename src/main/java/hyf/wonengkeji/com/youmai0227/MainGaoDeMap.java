/*
 * Shows the user's own coordinates, another party's coordinates and the straight-line distance
 * between them, all taken from intent extras and without drawing a map. onCreate reads both points
 * and lets Location.distanceBetween compute the distance into a one-element array. getDistanceText
 * then turns the meters into the display text.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 显示自己与对方的位置及两者间的距离（不含地图渲染）。
 * extras: position_tv_x/position_tv_y = 自己的纬度/经度，x/y = 对方的纬度/经度，name = 对方名称。
 */
public class MainGaoDeMap extends Activity {
    private TextView tv_title;
    private TextView tv_mine;
    private TextView tv_target;
    private TextView tv_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gao_de_map);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
        tv_target = (TextView) findViewById(R.id.tv_target);
        tv_distance = (TextView) findViewById(R.id.tv_distance);

        Intent intent = getIntent();
        // A missing extra defaults to 0, so an absent point counts as latitude 0, longitude 0 and
        // still yields a distance.
        double myLat = intent.getDoubleExtra("position_tv_x", 0);
        double myLng = intent.getDoubleExtra("position_tv_y", 0);
        double lat = intent.getDoubleExtra("x", 0);
        double lng = intent.getDoubleExtra("y", 0);
        String name = intent.getStringExtra("name");
        // Keeps the title and the target label from printing "null" when no name is passed.
        if (name == null) {
            name = "";
        }

        // distanceBetween writes the distance in meters into results[0]; one slot is enough
        // because no bearing is read.
        float[] results = new float[1];
        Location.distanceBetween(myLat, myLng, lat, lng, results);
        tv_title.setText(name);
        tv_mine.setText("我的位置：纬度 " + myLat + "，经度 " + myLng);
        tv_target.setText(name + "的位置：纬度 " + lat + "，经度 " + lng);
        tv_distance.setText("相距 " + getDistanceText(results[0]));
    }

    /**
     * Below 1000 m the value is rounded to whole meters, e.g. 850.6 gives 851米. From 1000 m up it
     * shows kilometers with two decimals, e.g. 1234.5 gives 1.23公里.
     */
    private String getDistanceText(float meters) {
        if (meters < 1000) {
            return Math.round(meters) + "米";
        }
        return String.format("%.2f公里", meters / 1000);
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
