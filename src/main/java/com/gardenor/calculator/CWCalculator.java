/*
 * Checks the device before the calculator may run, then hands off to one of two calculator
 * screens. onCreate first asks CWAppCert.isCertifiedDevice and, only if that passes, reads
 * /proc/cpuinfo through isGardenorCpu. A failure on either check shows a toast and finishes the
 * activity. Otherwise it reads the int "com.gardenor.calculator.index_lastest_mode" from the
 * default SharedPreferences through getPreferenceInt, starts the matching activity and finishes
 * itself. putPreferenceInt is the write side of that same store.
 */
package com.gardenor.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gardenor.cwappcert.CWAppCert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CWCalculator extends Activity{
    /**
     * Log tag; onResume appends "::onResume" to it.
     */
    final String TAG = "CWCalculator";
    final Handler mHandler = new Handler();
    
    /**
     * Returns true only when line index 9 (the tenth line) of /proc/cpuinfo, minus its first
     * space-separated token, starts with "GARDENOR" in any case. Fewer lines, another layout or an
     * IOException all give false.
     */
    public static boolean isGardenorCpu(){
        // Runs cat through the shell so the file's contents arrive as the child process's standard
        // output.
        String cmds[] = {"/system/bin/sh", "-c", "cat /proc/cpuinfo"};
        boolean res_val = false;
        Process process = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        
        try{
            process = Runtime.getRuntime().exec(cmds);
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr, 1024);
            
            String row = null;
            String revision = null;
            String[] values = null;
            int loop = 0;
            
            // Every line is read to the end of the output, but loop tracks the zero-based line
            // index so only index 9 is examined.
            while((row = br.readLine()) != null){
                if(loop == 9){
                    // Needs at least two spaces. The substring skips the first token and one
                    // space, so "ab GARDENOR x" yields "GARDENOR x".
                    if((values = row.split("[ ]")) != null && values.length > 2){
                        revision = row.substring((values[0].length() + 1));
                        if(revision != null && revision.toUpperCase().startsWith("GARDENOR")){
                            res_val = true;
                        }
                    }
                }
                loop++;
            }
            
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            // Closes the reader chain from the outermost wrapper inward; close failures are
            // swallowed so one failure does not skip the remaining closes.
            if(br != null){
                try{
                    br.close();
                }catch(IOException e){
                }
                br = null;
            }
            if(isr != null){
                try{
                    isr.close();
                }catch(IOException e){
                }
                isr = null;
            }
            if(is != null){
                try{
                    is.close();
                }catch(IOException e){
                }
                is = null;
            }
        }
        return res_val;
    }
    
    /**
     * Returns defValue when the key has never been stored, so onCreate's call with 0 gets 0 until
     * some value is written.
     */
    public static int getPreferenceInt(Context context, String key, int defValue){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(key, defValue);
    }
    
    public static void putPreferenceInt(Context context, String key, int value){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        // commit writes synchronously before returning, and its boolean result is ignored.
        edit.commit();
    }
    
    public void clickHandler(View v){
        return;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // The || short-circuits, so on an uncertified device the cpuinfo check never runs.
        if(CWAppCert.isCertifiedDevice() == false || isGardenorCpu() == false){
            Toast.makeText(this, getResources().getString(R.string.toast_msg_cannot_run_app), Toast.LENGTH_LONG).show();
            // finish plus return keeps the mode lookup and launch from running on a rejected
            // device.
            finish();
            return;
        }else{
            // 0 selects the general calculator, anything else the engineering one
            if(getPreferenceInt(CWCalculator.this, "com.gardenor.calculator.index_lastest_mode", 0) == 0){
                startActivity(new Intent(this, CWCalculatorGeneralCal.class));
            }else{
                startActivity(new Intent(this, CWCalculatorEngineerCal.class));
            }
            // Finishing after startActivity takes this launcher screen off the back stack, so
            // leaving the calculator does not land here.
            finish();
        }
        
        return;
    }
    
    @Override
    public void onResume(){
        Log.i(TAG + "::onResume", "enter");
        
        super.onResume();
        
        return;
    }
}
