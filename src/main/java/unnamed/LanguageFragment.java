/*
 * Lets the user pick the app language from nine rows, marks the active one, and restarts the main
 * screen after a change. Each row is a RelativeLayout click target paired with an ImageView that
 * shows a selected or a normal drawable. On a click, the row's id maps to a Locale. If it differs
 * from LanguageManager's current locale, the marks are reset, the locale is set and saved, and
 * every tracked activity except ThirdContentActivity is finished before MainActivity starts.
 * onResume marks the current locale again so the view matches it after returning.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.ws.mesh.europole.R;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {

    public LanguageManager localeManager;
    public RelativeLayout englishLayout, chineseLayout, hkLayout, nlLayout,germanLayout,italianLayout,spanishLayout,bulgarianLayout,frenchLayout;
    public ImageView englishImage, chineseImage, hkImage, nlImage, germanImage ,italianImage,spanishImage,bulgarianImage,frenchImage;

    public LanguageFragment() {
        // Set in the constructor, so the manager exists before any view is built.
        localeManager = LanguageManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent.
        View view = View.inflate(getActivity(), R.layout.fragment_set_language, null);

        englishLayout = view.findViewById(R.id.chose_english);
        chineseLayout = view.findViewById(R.id.chose_chinese);
        hkLayout = view.findViewById(R.id.chose_hk);
        nlLayout = view.findViewById(R.id.chose_nl);
        germanLayout = view.findViewById(R.id.chose_german);
        italianLayout = view.findViewById(R.id.chose_Italian);
        spanishLayout = view.findViewById(R.id.chose_Spanish);
        bulgarianLayout = view.findViewById(R.id.chose_Bulgarian);
        frenchLayout = view.findViewById(R.id.chose_french);


        chineseImage = view.findViewById(R.id.chinese_img);
        hkImage = view.findViewById(R.id.hk_img);
        nlImage = view.findViewById(R.id.nl_img);
        englishImage = view.findViewById(R.id.english_img);
        germanImage = view.findViewById(R.id.german_img);
        italianImage=view.findViewById(R.id.Italiano_img);
        spanishImage=view.findViewById(R.id.Spanish_img);
        bulgarianImage=view.findViewById(R.id.Bulgarian_img);
        frenchImage=view.findViewById(R.id.french_img);

        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        chineseLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);
        hkLayout.setOnClickListener(this);
        nlLayout.setOnClickListener(this);
        germanLayout.setOnClickListener(this);

        italianLayout.setOnClickListener(this);
        spanishLayout.setOnClickListener(this);
        bulgarianLayout.setOnClickListener(this);
        frenchLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing all marks first matters because updateSelection sets only one image and would
        // leave earlier marks in place.
        resetImages();
        updateSelection();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        Locale locale;
        // Maps the clicked row's id to a Locale. An unknown id falls back to the system default
        // locale.
        switch (v.getId()) {
            case R.id.chose_english:
                locale = Locale.ENGLISH;
                break;
            case R.id.chose_chinese:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case R.id.chose_hk:
                // The hk row selects zh_TW.
                locale = Locale.TAIWAN;
                break;
            case R.id.chose_nl:
                locale = new Locale("nl", "BE");
                break;
            case R.id.chose_german:
                locale = Locale.GERMAN;
                break;
            case R.id.chose_Italian:
                locale = Locale.ITALIAN;
                break;
            case R.id.chose_Spanish:
                locale = new Locale("es", "ES");
                break;
            case R.id.chose_Bulgarian:
                locale = new Locale("bg", "BG");
                break;
            case  R.id.chose_french:
                locale=Locale.FRENCH;
                break;
            default:
                locale = Locale.getDefault();
                break;
        }

        // Locale.equals compares language, country and variant, so an active en_US differs from
        // Locale.ENGLISH and a click on English still goes through. Only a click on exactly the
        // active locale does nothing.
        if (isCurrentLocale(locale)) {
            return;
        }
        resetImages();
        localeManager.setLocale(locale);
        updateSelection();
        // Saved after setLocale, so the stored value is the new locale.
        localeManager.save();
        restartMainActivity();
    }

    public final boolean isCurrentLocale(Locale l) {
        return localeManager.getLocale().equals(l);
    }

    public final void restartMainActivity() {
        // finish every open activity except ThirdContentActivity, then relaunch the main screen
        Set<Map.Entry<String, BaseActivity>> activities = AppContext.activities.entrySet();
        for (Map.Entry<String, BaseActivity> entry : activities) {
            if (!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                entry.getValue().finish();
            }
        }

        // The map is emptied, including the entry of the activity that was left open.
        AppContext.activities.clear();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // The hosting activity is finished after MainActivity has been started.
        getActivity().finish();
    }

    /**
     * Checks run in the order shown and the first match wins. Example: Locale.TAIWAN (zh_TW) fails
     * the simplified-Chinese check and the "en" check, then matches the third and marks hk. A
     * language with no row, such as "ja", marks Chinese.
     */
    public void updateSelection() {
        Locale currentLang = localeManager.getLocale();

        if (currentLang.equals(Locale.SIMPLIFIED_CHINESE)) {
            chineseImage.setImageResource(R.drawable.device_set_group_selected);
        }else if (currentLang.getLanguage().contains("en")) {
            englishImage.setImageResource(R.drawable.device_set_group_selected);
        } else if (currentLang.equals(Locale.TAIWAN)) {
            hkImage.setImageResource(R.drawable.device_set_group_selected);
        } else if (currentLang.getLanguage().contains("nl")) {
            nlImage.setImageResource(R.drawable.device_set_group_selected);
        } else if (currentLang.getLanguage().contains("de")) {
            germanImage.setImageResource(R.drawable.device_set_group_selected);
        } else if (currentLang.getLanguage().contains("es")){
            spanishImage.setImageResource(R.drawable.device_set_group_selected);

        } else if (currentLang.getLanguage().contains("it")){
            italianImage.setImageResource(R.drawable.device_set_group_selected);

        } else if (currentLang.getLanguage().contains("bg")){
            bulgarianImage.setImageResource(R.drawable.device_set_group_selected);

        } else if (currentLang.getLanguage().contains("fr")){
            frenchImage.setImageResource(R.drawable.device_set_group_selected);

        }else {
            chineseImage.setImageResource(R.drawable.device_set_group_selected);

        }
    }




    /**
     * Sets all nine marks to the normal drawable.
     */
    public final void resetImages() {
        englishImage.setImageResource(R.drawable.device_setting_group_normal);
        hkImage.setImageResource(R.drawable.device_setting_group_normal);
        nlImage.setImageResource(R.drawable.device_setting_group_normal);
        germanImage.setImageResource(R.drawable.device_setting_group_normal);
        italianImage.setImageResource(R.drawable.device_setting_group_normal);
        spanishImage.setImageResource(R.drawable.device_setting_group_normal);
        bulgarianImage.setImageResource(R.drawable.device_setting_group_normal);
        chineseImage.setImageResource(R.drawable.device_setting_group_normal);
        frenchImage.setImageResource(R.drawable.device_setting_group_normal);

    }

}
