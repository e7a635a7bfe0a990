/*
 * Lets the user type a latitude and longitude, prefilled from the current-position extras, and
 * saves them as the position for posted information. When the confirm button is tapped,
 * setPosition parses and range-checks both numbers and stores them in SysData_DW. It then tries a
 * reverse geocode for a city and district label and returns the coordinates to the caller as the
 * activity result.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SysData_DW;

import java.io.IOException;
import java.util.List;

/**
 * 手动设置发布信息的位置（不含地图渲染）：经纬度输入框预填当前位置，确定后存入SysData_DW
 * （设备的Geocoder给出地址时，连同"城市·区县"）。
 * extras: position_tv_x/position_tv_y = 当前纬度/经度；结果 RESULT_OK，extras "str"、"lat"、"lng"。
 */
public class MainGaoDeMapPosition extends Activity {
    private EditText et_lat;
    private EditText et_lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gao_de_map_position);
        et_lat = (EditText) findViewById(R.id.et_lat);
        et_lng = (EditText) findViewById(R.id.et_lng);
        Intent intent = getIntent();
        // Prefilled as decimal text, e.g. 39.9 shows as "39.9"; a missing extra shows "0.0".
        et_lat.setText("" + intent.getDoubleExtra("position_tv_x", 0));
        et_lng.setText("" + intent.getDoubleExtra("position_tv_y", 0));
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_ok:
                setPosition();
                break;
        }
    }

    private void setPosition() {
        double lat;
        double lng;
        try {
            // Empty or non-numeric text throws NumberFormatException, which shows the error toast
            // and saves nothing.
            lat = Double.valueOf(et_lat.getText().toString().trim());
            lng = Double.valueOf(et_lng.getText().toString().trim());
        } catch (NumberFormatException e) {
            HyfToast.showToast(this, "请输入正确的经纬度");
            return;
        }
        // Written as a negated test so that NaN, which Double.valueOf accepts, is also rejected:
        // every comparison with NaN is false.
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            HyfToast.showToast(this, "请输入正确的经纬度");
            return;
        }
        // The coordinates are saved before geocoding, so they are kept even when the address
        // lookup fails.
        new SysData_DW(this).setLat("" + lat);
        new SysData_DW(this).setLng("" + lng);
        try {
            // Asks for at most one address. When the device's geocoder has no network or service
            // it throws IOException, which is only logged, and the stored location label stays as
            // it was.
            List<Address> found = new Geocoder(this).getFromLocation(lat, lng, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                // The label is the locality, a middle dot, then the sub-locality or, when that is
                // null, the sub-admin area.
                new SysData_DW(this).setDW(address.getLocality() + "·"
                        + (address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        // "str" is the pair joined by a comma, e.g. "39.9,116.4"; the same values also go back as
        // doubles.
        intent.putExtra("str", lat + "," + lng);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        setResult(RESULT_OK, intent);
        finish();
    }
}
