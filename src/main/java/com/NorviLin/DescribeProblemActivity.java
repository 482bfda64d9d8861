/*
 * Builds a contact-support form in code. It has one radio button per OPTIONS entry, each with a
 * listener given its index, plus a description field, a send button and a support-pages button.
 * sendReport turns the description, the chosen option's text and every intent extra into an email
 * body and opens a chooser of apps that handle mailto.
 */
package com.NorviLin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** Contact support: a kind of problem, its description, sent by email; or the support pages. */
public class DescribeProblemActivity extends DialogToastActivity {
    private static final int[] OPTIONS = {R.string.describe_problem_option_general, R.string.describe_problem_option_payments};
    final SupportLinks supportLinks = SupportLinks.getInstance();
    private int option;
    private EditText description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.describe_problem_contact_us);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup options = new RadioGroup(this);
        for (int i = 0; i < OPTIONS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setText(OPTIONS[i]);
            button.setOnClickListener(new DescribeProblemOptionListener(this, i));
            options.addView(button);
        }
        // Extra value 2 preselects the second option (payments); any other value, or a missing
        // extra, which defaults to 1, preselects the first.
        option = getIntent().getIntExtra("com.NorviLin.DescribeProblemActivity.type", 1) == 2 ? 1 : 0;
        ((RadioButton) options.getChildAt(option)).setChecked(true);
        layout.addView(options);
        description = new EditText(this);
        description.setHint(R.string.describe_problem_description);
        layout.addView(description);
        Button send = new Button(this);
        send.setText(R.string.send);
        send.setOnClickListener(new DescribeProblemSendListener(this));
        layout.addView(send);
        Button contact = new Button(this);
        contact.setText(R.string.describe_problem_contact_support);
        contact.setOnClickListener(new DescribeProblemContactListener(this));
        layout.addView(contact);
        setContentView(layout);
    }

    void selectOption(int option) {
        this.option = option;
    }

    /** Hands the description, its kind and the caller's details to an email app. */
    void sendReport() {
        String text = description.getText().toString().trim();
        // An empty or blank description stops here with a message asking for more detail.
        if (text.isEmpty()) {
            showMessage(R.string.describe_problem_description_further);
            return;
        }
        StringBuilder body = new StringBuilder(text).append("\n\n").append(getString(OPTIONS[option]));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra is written with the part of its key after the last dot, e.g.
                // com.NorviLin.DescribeProblemActivity.type with value 2 becomes "type: 2". A key
                // without a dot is kept whole.
                body.append('\n').append(key.substring(key.lastIndexOf('.') + 1)).append(": ").append(extras.get(key));
            }
        }
        // ACTION_SENDTO with a bare mailto: limits the chooser to email apps; no recipient is set
        // here.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.describe_problem_contact_us))
                .putExtra(Intent.EXTRA_TEXT, body.toString()), getString(R.string.send)));
    }
}
