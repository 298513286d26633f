/*
 * Bottom-anchored two-wheel picker for a province and one of its cities that reports the choice
 * through a callback. District data is requested from Api when the dialog is constructed, and
 * again in onCreate if it has not arrived yet. districtCallback stores the list, derives the
 * provinces and installs ProvinceAdapter; because it can run before or after the views exist, it
 * checks each view for null. Turning the province wheel rebuilds the city wheel through
 * setupWheel, and updateSelection positions both wheels from selectedDistrict once data and views
 * are both in place.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.District;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.widget.wheel.AbstractWheelAdapter;
import me.evtatia.app.ui.widget.wheel.OnWheelChangedListener;
import me.evtatia.app.ui.widget.wheel.OnWheelScrollListener;
import me.evtatia.app.ui.widget.wheel.WheelView;
import me.evtatia.app.widget.Callback;

public class CityPickerDialog
  extends Dialog
  implements View.OnClickListener
{
  private View cancelButton;
  private WheelView cityWheel;
  private List<District> cities;
  private View submitButton;
  private WheelView countryWheel;
  private boolean scrolling;
  private List<District> provinces;
  private List<District> districts;
  private ProvinceAdapter provinceAdapter;
  private View progressView;
  private District selectedDistrict;
  private Callback<String, Integer> resultCallback;
  
  protected CityPickerDialog(Context context, int themeResId)
  {
    super(context, themeResId);
    
    setCanceledOnTouchOutside(true);
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // One third of the display height, so a 1920-pixel-tall screen gives a 640-pixel dialog.
    params.height = (getContext().getResources().getDisplayMetrics().heightPixels / 3);
    // The dialog sits at the bottom edge.
    params.gravity = Gravity.BOTTOM;
    window.setAttributes(params);
    
    // districtCallback is a field initializer, which Java runs before this constructor body, so it
    // is already set when passed here.
    Api.getInstance().requestDistrict("CN", true, this.districtCallback);
  }
  
  /**
   * resultCallback receives the joined province and city names plus the city code when submit is
   * pressed.
   */
  public CityPickerDialog(Context context, Callback<String, Integer> callback)
  {
    this(context, R.style.Theme_EvtaTia_Dialog_AnimaVertical);
    this.resultCallback = callback;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_city_picker);
    this.cancelButton = findViewById(R.id.cancel);
    this.submitButton = findViewById(R.id.submit);
    this.progressView = findViewById(R.id.progress);
    this.countryWheel = ((WheelView)findViewById(R.id.country));
    this.countryWheel.setVisibleItems(3);
    this.cityWheel = ((WheelView)findViewById(R.id.city));
    this.cityWheel.setVisibleItems(5);
    this.cancelButton.setOnClickListener(this);
    this.submitButton.setOnClickListener(this);
    // Changes fired while the user is still dragging are skipped through the scrolling flag, and
    // the city wheel is rebuilt once when scrolling finishes. Both paths pass -1 so the city
    // defaults to the middle entry.
    this.countryWheel.addChangingListener(new OnWheelChangedListener()
    {
      @Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
      {
        if ((!CityPickerDialog.this.scrolling) && (CityPickerDialog.this.provinces != null)) {
          CityPickerDialog.this.setupWheel(CityPickerDialog.this.cityWheel, District.getCities(CityPickerDialog.this.provinces.get(newValue).getCode(), CityPickerDialog.this.districts), -1);
        }
      }
    });
    this.countryWheel.addScrollingListener(new OnWheelScrollListener()
    {
      @Override
	public void onScrollingStarted(WheelView wheel)
      {
        CityPickerDialog.this.scrolling = true;
      }
      
      @Override
	public void onScrollingFinished(WheelView wheel)
      {
        CityPickerDialog.this.scrolling = false;
        if (CityPickerDialog.this.provinces != null) {
          CityPickerDialog.this.setupWheel(CityPickerDialog.this.cityWheel, District.getCities(CityPickerDialog.this.provinces.get(CityPickerDialog.this.countryWheel.getCurrentItem()).getCode(), CityPickerDialog.this.districts), -1);
        }
      }
    });
    // provinceAdapter is still null here if districts have not arrived; districtCallback installs
    // it later.
    this.countryWheel.setViewAdapter(this.provinceAdapter);
    // If data arrived before the views existed, the callback could not position the wheels, so
    // that is done here instead.
    if (this.districts == null)
    {
      Api.getInstance().requestDistrict("CN", true, this.districtCallback);
    }
    else
    {
      this.progressView.setVisibility(View.GONE);
      updateSelection();
    }
  }
  
  /**
   * May run before onCreate, when the wheel and progress view are still null; it then only stores
   * data and the adapter for onCreate to use.
   */
  private final Callback<Void, List<District>> districtCallback = new Callback<Void, List<District>>()
  {
    @Override
	public void onCallback(Void callbackTag, List<District> districts)
    {
      onDistrictsLoaded(callbackTag, districts);
    }
    
    public void onDistrictsLoaded(Void tag, List<District> districts)
    {
      CityPickerDialog.this.districts = districts;
      // provinces is assigned inside the argument, so it is always the list the adapter shows.
      CityPickerDialog.this.provinceAdapter = new CityPickerDialog.ProvinceAdapter(CityPickerDialog.this.getContext(), CityPickerDialog.this.provinces = District.getProvinces(CityPickerDialog.this.districts));
      if (CityPickerDialog.this.countryWheel != null)
      {
        CityPickerDialog.this.countryWheel.setViewAdapter(CityPickerDialog.this.provinceAdapter);
        CityPickerDialog.this.updateSelection();
      }
      if (CityPickerDialog.this.progressView != null) {
        CityPickerDialog.this.progressView.setVisibility(View.GONE);
      }
    }
  };
  
  public void setSelectedDistrict(District district)
  {
    this.selectedDistrict = district;
  }
  
  private void updateSelection()
  {
    // Without a selectedDistrict of type 1, or without province data, the province wheel just
    // moves to index 1 and the city wheel is left alone.
    if ((this.selectedDistrict == null) || (this.selectedDistrict.getType() != 1) || (this.provinces == null))
    {
      this.countryWheel.setCurrentItem(1);
      return;
    }
    String citycode = String.valueOf(this.selectedDistrict.getCode());
    // A code shorter than four digits leaves both wheels untouched.
    if ((citycode == null) || (citycode.length() < 4)) {
      return;
    }
    // the first two digits of a city code are its province code
    int procode = Integer.parseInt(citycode.substring(0, 2));
    // For code 1234, procode is 12; the province index comes from indexOf with a new type-0
    // District, so the match rests on District.equals.
    this.countryWheel.setCurrentItem(this.provinces.indexOf(new District(0, procode)));
    List<District> cities = District.getCities(procode, this.districts);
    if (cities != null) {
      // The city index is found the same way with a type-1 District and the full code; if indexOf
      // gives -1, setupWheel treats it as no default and takes the middle.
      setupWheel(this.cityWheel, cities, cities.indexOf(new District(1, this.selectedDistrict.getCode())));
    }
  }
  
  /**
   * Also records the list in cities so onClick reads the same list the wheel shows. With defValue
   * -1 the middle item is chosen, so seven cities give index 3.
   */
  private void setupWheel(WheelView wheel, List<District> cities, int defValue)
  {
    Context context = getContext();
    this.cities = cities;
    wheel.setViewAdapter(new CityAdapter(context, cities));
    wheel.setCurrentItem(defValue == -1 ? cities.size() / 2 : defValue);
  }
  
  @Override
public void onClick(View view)
  {
    // Any click dismisses first; only submit with a built city list reports, passing a string such
    // as "A-B" (province, hyphen, city) and the city code.
    dismiss();
    if ((view.equals(this.submitButton)) && (this.cities != null)  && (this.cityWheel != null) && (this.resultCallback != null))
    {
      String province = this.provinces.get(this.countryWheel.getCurrentItem()).getName();
      District city = this.cities.get(this.cityWheel.getCurrentItem());
      this.resultCallback.onCallback(province + "-" + city.getName(), city.getCode());
    }
  }
  
  private class ProvinceAdapter
    extends AbstractWheelAdapter
  {
    List<District> provinces;
    
    protected ProvinceAdapter(Context context, List<District> provinces)
    {
      super(context, R.layout.adapter_district, 0);
      this.provinces = provinces;
      setItemTextResource(R.id.title);
    }
    
    @Override
	public int getItemsCount()
    {
      // A null list yields zero items, so the wheel shows nothing.
      return this.provinces != null ? this.provinces.size() : 0;
    }
    
    @Override
	protected CharSequence getItemText(int index)
    {
      return this.provinces.get(index).getName();
    }
  }
  
  private class CityAdapter
    extends AbstractWheelAdapter
  {
    List<District> cities;
    
    public CityAdapter(Context context, List<District> cities)
    {
      super(context, R.layout.adapter_district, 0);
      this.cities = cities;
      setItemTextResource(R.id.title);
    }
    
    @Override
	protected CharSequence getItemText(int index)
    {
      return this.cities.get(index).getName();
    }
    
    @Override
	public int getItemsCount()
    {
      // A null list yields zero items, so the wheel shows nothing.
      return this.cities != null ? this.cities.size() : 0;
    }
  }
  
  @Override
public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Closes the dialog if it is still showing when its window is detached.
    if ((getWindow() != null) && (isShowing())) {
      dismiss();
    }
  }
}
