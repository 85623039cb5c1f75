/*
 * Builds its layout in code: a single-line field and an OK button stacked vertically.
 */
package io.aida.plato.components.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stands in for the camera QR scanner, which is not part of this build: the user types the code
 * and confirms. The result is RESULT_OK with the code in the "data" extra; back gives
 * RESULT_CANCELED.
 */
public class ScanQrCodeModalActivity extends Activity {

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No XML layout is used; the views exist only in this method.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        codeEdit = new EditText(this);
        codeEdit.setHint("Code");
        codeEdit.setSingleLine(true);
        layout.addView(codeEdit);

        Button confirmButton = new Button(this);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // The text is returned as typed, with no trimming; an empty field gives an empty
                // string.
                data.putExtra("data", codeEdit.getText().toString());
                // RESULT_OK is set only here; leaving any other way keeps Activity's default
                // RESULT_CANCELED.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(confirmButton);

        setContentView(layout);
    }
}
