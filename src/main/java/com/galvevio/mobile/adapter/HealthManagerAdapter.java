/*
 * Supplies a tabbed pager with four assessment pages whose titles come from a fixed tag array. For
 * each tab it picks either a risk fragment or an effect fragment, according to a flag fixed at
 * construction. getCount, getPageTitle and getItem all index the same array, so its order is the
 * tab order.
 */
package com.galvevio.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvevio.mobile.ui.fragment.HealthManager_effect_Gaoxueya;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Health;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Persion;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Sugar;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_Gaoxueya;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_Persion;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_Sugar;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_health;

public class HealthManagerAdapter extends FragmentPagerAdapter {
   /**
    * getItem matches on these exact strings, so an entry changed here must be changed in getItem
    * too. Otherwise that tab falls through to the default page.
    */
   private String[] fragmentTags = {
            "糖尿病评估", "高血压评估", "个人健康信息评估","生活方式评估"};
   /**
    * True selects the risk fragment and false the effect fragment, for every tab.
    */
   private boolean bool;

   public HealthManagerAdapter(FragmentManager fm,boolean b) {
      super(fm);
      this.bool = b;
   }
   @Override
   public Fragment getItem(int position) {
      Fragment fragment = null;
      // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here. The pager only asks
      // for positions below getCount.
      String tag = fragmentTags[position];
      System.out.println(tag + "-----------tag");
      if (tag.equalsIgnoreCase("高血压评估")) {
         if(bool){
        	 fragment = new HealthManager_risk_Gaoxueya();
         }else{
        	 fragment = new HealthManager_effect_Gaoxueya();
         }
      } else if (tag.equalsIgnoreCase("糖尿病评估")) {
    	  if(bool){
             fragment = new HealthManager_risk_Sugar();
          }else{
         	 fragment = new HealthManager_effect_Sugar();
          }
      } else if (tag.equalsIgnoreCase("个人健康信息评估")) {
    	  if(bool){
             fragment = new HealthManager_risk_Persion();
          }else{
         	 fragment = new HealthManager_effect_Persion();
          }
      } else if (tag.equalsIgnoreCase("生活方式评估")) {
    	  if(bool){
             fragment = new HealthManager_risk_health();
          }else{
         	 fragment = new HealthManager_effect_Health();
          }

      }else{
    	  
    	  // Taken only when the tag matches none of the four names above, and it yields the risk
    	  // fragment whatever the flag holds.
    	  fragment = new HealthManager_risk_Sugar();
      }
      return fragment;
   }
   @Override
   public int getCount() {
      return fragmentTags.length;
   }
   @Override
   public CharSequence getPageTitle(int position) {
      return fragmentTags[position];
   }

}
