/*
 * Lets the user type a label, preview it, and choose its font and colour, then hands the result
 * back to the calling screen. onCreate reads the screen size first, because the font tiles, colour
 * swatches and picker button are all sized at one twelfth of the screen height. Font tiles, colour
 * swatches and the picker dialog each update the shared fields textColor and fontTypeface and
 * restyle the preview. The done action stores those two fields in AppSession statics and puts the
 * label text in the "TADA" intent extra, while back and home return an empty "TADA".
 */
package com.ab.backgrounderaser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.backgrounderaser.source.ColorPickerDialog;

public class AddText extends AppCompatActivity {

    Menu menu;
    HorizontalScrollView fontScrollView;
    HorizontalScrollView colorScrollView;
    LinearLayout fontContainer;
    LinearLayout colorContainer;
    RelativeLayout colorPickerButton;

    int screenWidth;
    int screenHeight;
    TextView labelView;
    EditText labelInput;

    /**
     * textColor and fontTypeface are what the done action publishes to AppSession; textStyle is
     * set once to Typeface.NORMAL and is reused on every font change.
     */
    int textColor;
    Typeface fontTypeface;
    int textStyle;

    /**
     * Hex swatch strings, filled in onCreate before loadColors runs; colour listeners look up
     * their colour here by tile position.
     */
    private String[] colors  ;

    /**
     * Asset font paths in tile order; a font tile at index i reloads the typeface from this same
     * index when tapped.
     */
    String[] fontPaths = new String[]{
            "fonts/Beyond Wonderland.ttf",
            "fonts/BrushScriptStd.otf",
            "fonts/FancyPantsNF.otf",
            "fonts/Fiddums Family.ttf",
            "fonts/Fortunaschwein_complete.ttf",

            "fonts/FUNDR__.TTF",
            "fonts/HoboStd.otf",
            "fonts/hotpizza.ttf",
            "fonts/micross.ttf",
            "fonts/NuevaStd-Bold.otf",

            "fonts/NuevaStd-BoldCond.otf",
            "fonts/NuevaStd-BoldCondItalic.otf",
            "fonts/NuevaStd-Cond.otf",
            "fonts/NuevaStd-CondItalic.otf",
            "fonts/NuevaStd-Italic.otf",

            "fonts/Road_Rage.otf",
            "fonts/Scratch X.ttf",
            "fonts/segoepr.ttf",
            "fonts/segoeprb.ttf",
            "fonts/TEXAT BOLD PERSONAL USE__.otf",

            "fonts/Trumpit.otf",
    };
    MenuItem doneItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtext);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Text");
        getSupportActionBar().setElevation(0.0F);
        fontScrollView = (HorizontalScrollView) findViewById(R.id.font_scrollView);
        fontContainer = (LinearLayout) findViewById(R.id.font_scrolllinear);
        colorScrollView = (HorizontalScrollView) findViewById(R.id.color_scrollView);
        colorContainer = (LinearLayout) findViewById(R.id.color_scrolllinear);

        colorPickerButton = (RelativeLayout) findViewById(R.id.colorPicker);
        // The picker button is a square matching the swatch cells, e.g. a 1920 px tall screen
        // gives 1920 / 12 = 160 px per side.
        colorPickerButton.getLayoutParams().width = screenHeight / 12;
        colorPickerButton.getLayoutParams().height = screenHeight / 12;
        colorPickerButton.setBackgroundResource(R.drawable.colorpicker);
        colorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        colors = new String[]{
                "#b1bc20", "#71c9ca", "#f47b1e", "#f02e25", "#ee028b",
                "#00a4e4", "#ffd004", "#ff5d04", "#ec407a", "#ab46bc",
                "#26c7db", "#ffc928", "#9ccc66"
        };
        // Both strips must be built after screenHeight and the containers are set, because each
        // tile's size comes from screenHeight.
        loadFonts(fontPaths);
        loadColors(colors);


        textColor = Color.parseColor("#31394C");
        textStyle = Typeface.NORMAL;

        labelView = (TextView) findViewById(R.id.label);
        labelView.setText("");
        labelView.setTextColor(textColor);

        // fontTypeface is still null here, since no font tile has been tapped yet.
        labelView.setTypeface(fontTypeface);

        labelInput = (EditText) findViewById(R.id.editText_label);
        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("char", "" + s.toString());
                // An empty input resets the preview to the default typeface; any other text gets
                // the current font with textStyle.
                if (s.toString().length() == 0) {
                    labelView.setText("");
                    labelView.setTypeface(Typeface.DEFAULT);
                } else {
                    labelView.setText("" + s.toString());
                    labelView.setTypeface(fontTypeface, textStyle);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Clears the font strip, then inflates one font_gallery tile per asset path, each one twelfth
     * of the screen tall and as wide as its content, showing "ABC" in that font.
     */
    void loadFonts(String[] list) {
        fontContainer.removeAllViews();

        final LayoutInflater thisInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < list.length; i++) {

            View newTab = thisInflater.inflate(R.layout.font_gallery, null);
            RelativeLayout mainRelative = (RelativeLayout) newTab.findViewById(R.id.mainRelative);
            int CELL_HEIGHT = screenHeight / 12;
            int CELL_WIDTH = ViewGroup.LayoutParams.WRAP_CONTENT;
            mainRelative.setLayoutParams(new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT));

            // The margins are set on the params object that was just attached, so they apply
            // without setting the params again.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mainRelative.getLayoutParams();
            p.setMargins(10, 3, 10, 3);

            TextView text = (TextView) newTab.findViewById(R.id.font_TextView);
            text.setText("ABC");
            text.setTextSize(15);
            text.setTextColor(getResources().getColor(R.color.colorPrimary));

            text.setTypeface(Typeface.createFromAsset(getAssets(), list[i]));
            mainRelative.setBackgroundColor(Color.TRANSPARENT);

            // The click listener goes on the whole inflated tile, whereas colour tiles attach it
            // to their inner mainRelative.
            setFontClickListener(newTab, i);
            fontContainer.addView(newTab);
        }
    }

    /**
     * Reuses the font_gallery layout with its text hidden, so each colour tile is a plain square
     * of side screenHeight / 12 filled with one swatch colour.
     */
    void loadColors(String[] list) {
        colorContainer.removeAllViews();

        final LayoutInflater thisInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < list.length; i++) {

            View newTab = thisInflater.inflate(R.layout.font_gallery, null);
            RelativeLayout mainRelative = (RelativeLayout) newTab.findViewById(R.id.mainRelative);
            int CELL_HEIGHT = screenHeight / 12;
            int CELL_WIDTH = screenHeight / 12;
            mainRelative.setLayoutParams(new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT));

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mainRelative.getLayoutParams();
            p.setMargins(3, 3, 3, 3);

            TextView text = (TextView) newTab.findViewById(R.id.font_TextView);
            text.setVisibility(View.GONE);

            mainRelative.setBackgroundColor(Color.parseColor(list[i]));

            setColorClickListener(mainRelative, i);
            colorContainer.addView(newTab);
        }
    }

    /**
     * A swatch tap copies that swatch's colour into textColor, so the done action publishes it,
     * and recolours the preview.
     */
    private void setColorClickListener(View newTab, final int position) {
        newTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textColor = Color.parseColor(colors[position]);
                labelView.setTextColor(textColor);
            }
        });
    }

    /**
     * Taps are ignored while the label is empty, so choosing a font before typing leaves
     * fontTypeface unchanged.
     */
    private void setFontClickListener(View newTab, final int position) {
        newTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (labelView.getText().toString().length() != 0) {
                    fontTypeface = Typeface.createFromAsset(getAssets(), fontPaths[position]);
                    labelView.setTypeface(fontTypeface, textStyle);
                }
            }
        });
    }

    /**
     * Last colour returned by the dialog, passed back as its starting colour on the next open; it
     * starts at 0.
     */
    int pickedColor;

    private void showColorPicker() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(AddText.this, pickedColor,
                new ColorPickerDialog.OnColorPickedListener() {

                    @Override
                    public void onColorPicked(int color) {
                        // The picked colour also replaces textColor, so a later swatch tap or a
                        // pick here overrides whichever came first.
                        pickedColor = color;
                        textColor = color;
                        labelView.setTextColor(pickedColor);
                    }

                    @Override
                    public void onColorApplied(int color, Boolean state) {
                    }
                });
        colorPickerDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.done_menu, menu);
        this.menu = menu;
        doneItem = menu.findItem(R.id.done);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done stores colour and typeface in AppSession statics and the label text in the
        // activity's own launch intent, then returns RESULT_OK.
        if (item.getItemId() == R.id.done) {
            AppSession.textColor = textColor;
            AppSession.textTypeface = fontTypeface;
            getIntent().putExtra("TADA", labelView.getText().toString());
            setResult(RESULT_OK, getIntent());
            finish();
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and home both report RESULT_OK with an empty "TADA", so the caller can only tell a
        // cancel apart by the empty text.
        getIntent().putExtra("TADA", "");
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
