/*
 * Displays a ScanResult passed in the "RESULT" intent extra: the decoded photo, the holder's name,
 * date of birth and nationality. Names are turned into capitalized words, and the yyMMdd birth
 * date is shown in the device's short date style. The nationality code is mapped to a country name
 * through alpha3_ string resources. A piece that is absent or cannot be decoded is skipped or
 * shown raw, and the screen still opens. The toolbar navigation icon and the back button both use
 * FinishTaskClickListener, with index 0 and 1.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.ralbevan.android.emrtdconnectorapp.R;

import androidx.appcompat.app.AppCompatActivity;

import document.PassportData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


import result.ScanResult;

import app.haptics.CapitalizeFunction;
import app.haptics.FinishTaskClickListener;

import kotlin.jvm.internal.Intrinsics;



public final class ResultActivity extends AppCompatActivity {
    /**
     * One parser shared by every instance; its two-digit year window is fixed when the class
     * loads.
     */
    public static final SimpleDateFormat passportDateFormat;

    static {
        // Two-digit years are read as falling within the last hundred years.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The two-digit window starts exactly 100 years before class load.
        calendar.add(Calendar.YEAR, -100);
        simpleDateFormat.set2DigitYearStart(calendar.getTime());
        passportDateFormat = simpleDateFormat;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        MaterialToolbar materialToolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        View backButton = findViewById(R.id.backButton);
        ImageView photoView = (ImageView) findViewById(R.id.p10_card_photo_iv);
        TextView nameView = (TextView) findViewById(R.id.nameTextView);
        TextView dateOfBirthView = (TextView) findViewById(R.id.dateOfBirthTextView);
        TextView nationalityView = (TextView) findViewById(R.id.nationalityTextView);
        materialToolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        materialToolbar.setTitleCentered(true);
        setSupportActionBar(materialToolbar);
        materialToolbar.setNavigationOnClickListener(new FinishTaskClickListener(this, 0));

        backButton.setOnClickListener(new FinishTaskClickListener(this, 1));
        Intent intent = getIntent();
        Object parcelableExtra;
        // From API 34 the typed overload returns null when the extra is not a ScanResult. Older
        // releases use the untyped call, and the class check below gives the same outcome.
        if (Build.VERSION.SDK_INT >= 34) {
            parcelableExtra = intent.getParcelableExtra("RESULT", ScanResult.class);
        } else {
            parcelableExtra = intent.getParcelableExtra("RESULT");
            if (!ScanResult.class.isInstance(parcelableExtra)) {
                parcelableExtra = null;
            }
        }
        ScanResult scanResult = (ScanResult) parcelableExtra;
        byte[] photo;
        Bitmap bitmap = null;
        // A missing result or photo leaves bitmap null, so the image view keeps whatever the
        // layout set.
        if (scanResult != null && (photo = scanResult.photo) != null) {
            try {
                // decodeByteArray returns null for bytes it cannot decode, and anything thrown is
                // turned into null too.
                bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            } catch (Throwable th) {
                bitmap = null;
            }
        }
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        if (scanResult != null) {
            PassportData passportData = scanResult.passportData;
            if (passportData != null) {
                String[] givenNames = passportData.secondaryIdentifier;
                Intrinsics.checkNotNullExpressionValue(givenNames, "secondaryIdentifier");
                CapitalizeFunction capitalize = CapitalizeFunction.INSTANCE;
                StringBuilder builder = new StringBuilder();
                int count = 0;
                for (String givenName : givenNames) {
                    // The counter puts a single space before every name after the first, so there
                    // is no leading or trailing space. An empty array gives "".
                    if (++count > 1) {
                        builder.append(" ");
                    }
                    builder.append((String) capitalize.invoke(givenName));
                }
                String joinedGivenNames = builder.toString();
                String surname = passportData.primaryIdentifier;
                Intrinsics.checkNotNullExpressionValue(surname, "primaryIdentifier");
                // The root locale keeps lower-casing independent of device language, so "ABC"
                // becomes "abc" and then "Abc". An empty surname stays empty.
                String displaySurname = surname.toLowerCase(Locale.ROOT);
                if (displaySurname.length() > 0) {
                    char firstLetter = Character.toUpperCase(displaySurname.charAt(0));
                    displaySurname = firstLetter + displaySurname.substring(1);
                }
                nameView.setText(getString(R.string.main_name_value, joinedGivenNames, displaySurname));
                SimpleDateFormat simpleDateFormat = passportDateFormat;
                Date date;
                try {
                    // Any parse failure yields null, and the raw passport value is then shown
                    // unchanged.
                    date = simpleDateFormat.parse(passportData.dateOfBirth);
                } catch (Throwable th2) {
                    date = null;
                }
                // The short date style of the device locale.
                String format = date == null ? null : DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
                if (format == null) {
                    format = passportData.dateOfBirth;
                }
                dateOfBirthView.setText(format);
                String nationality;
                // "D" is looked up as the alpha-3 code "deu".
                if (passportData.nationality.equals("D")) {
                    nationality = "deu";
                } else {
                    nationality = passportData.nationality;
                    Intrinsics.checkNotNullExpressionValue(nationality, "nationality");
                }
                nationalityView.setText(getCountryName(nationality));
            }
        }
    }

    /**
     * Looks up the string resource "alpha3_" + code, e.g. "deu" → alpha3_deu. When no such
     * resource exists, getIdentifier returns 0 and the code is returned unchanged. The code is
     * lower-cased first, as the resource names are, so "NLD" finds alpha3_nld.
     */
    public final String getCountryName(String code) {
        int identifier = getResources().getIdentifier("alpha3_".concat(code.toLowerCase(Locale.ROOT)), "string", getPackageName());
        if (identifier != 0) {
            code = getString(identifier);
            Intrinsics.checkNotNullExpressionValue(code, "getString(...)");
        }
        return code;
    }
}
