/*
 * Starts a ZXing barcode scan from an activity, and passes a non-empty scanned text on to a beacon
 * lookup. The scan result comes back to the activity elsewhere. processQRResult takes that text
 * and hands it to ObvirixBeacons, tagged with Constant.QR_CODE_TYPE.
 */
package net.obvirix;

import android.app.Activity;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collection;

import net.obvirix.commonutils.Constant;

public class ObvirixQR {


    public void obviRixReadQr(Activity activity,long timeOutValue){
        try {
            // Timeouts below 2000 ms are replaced by 10000 ms, so obviRixReadQr(activity, 500)
            // scans for 10 seconds, while 2000 is kept as given.
            if (timeOutValue<2000){
                timeOutValue=10000;
            }
            // The accepted formats are product, QR, one-dimensional and Data Matrix types appended
            // into one ArrayList, so any type listed in two groups appears twice.
            Collection<String> FORMATS = new ArrayList<String>();
            FORMATS.addAll(IntentIntegrator.PRODUCT_CODE_TYPES);
            FORMATS.addAll(IntentIntegrator.QR_CODE_TYPES);
            FORMATS.addAll(IntentIntegrator.ONE_D_CODE_TYPES);
            FORMATS.addAll(IntentIntegrator.DATA_MATRIX_TYPES);
            IntentIntegrator integrator = new IntentIntegrator(activity);

            integrator.setDesiredBarcodeFormats(FORMATS);
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(false);
            integrator.setPrompt("Scan a barcode or QRCode");
            integrator.setTimeout(timeOutValue);
            integrator.initiateScan();
        }catch (Exception e){
            Log.e("ObvirixQR", "Unable to start barcode scan", e);
        }




    }
    public void obviRixReadQr(Activity activity){
        obviRixReadQr(activity,10000);
    }

    public void processQRResult(Activity activity, String result,ObvirixAccount obvirixAccount){
        // Null and empty text are ignored. equalsIgnoreCase("") matches only the empty string, so
        // text made only of spaces still starts a lookup.
        if(result!=null && !result.equalsIgnoreCase("")){
            new ObvirixBeacons(activity, 2, obvirixAccount).callFetchBeacon(Constant.QR_CODE_TYPE, result);
        }
    }
}
