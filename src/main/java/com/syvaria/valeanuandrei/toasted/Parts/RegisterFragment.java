/*
 * Runs a registration form where each field checks its value when it loses focus, sets a green or
 * grey border, and records the result in a shared array of six flags. The phone number and
 * username are also checked by a ValidateFormWithDBTask, which reports back through this
 * fragment's onSuccess and onFail, so those two flags change some time after focus leaves the
 * field. The typed values are copied into the static ResourceManager.newUser before opening
 * SelectAddressFragment and again when Finish is pressed. Finish sends the user to the server only
 * when every flag is true and newUser has a home or work address marked, then pops this fragment
 * off the back stack.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.Tasks.ValidateFormWithDBTask;

public class RegisterFragment extends Fragment implements ValidateFormWithDBTask.OnValidateListener {

    private int step = 1;

    /**
     * Holds this fragment so the anonymous focus listeners can pass it to the database task, since
     * inside those anonymous classes `this` means the listener object, not the fragment.
     */
    private ValidateFormWithDBTask.OnValidateListener listener;
    // 0 - phone
    // 1 - username
    // 2 - password
    // 3 - passwordconfirm
    // 4 - firstname
    // 5 - lastname
    private boolean[] validatedFields = {false, false, false, false, false, false};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.register_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final EditText mobileNo = (EditText) view.findViewById(R.id.mobile_no);


        // newUser is set as soon as the view exists, so the address screen and the Finish handler
        // work on the same object through ResourceManager.
        ResourceManager.newUser = RegisterUserData.getInstance();
        listener = this;

        mobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    EditText mobileNo = (EditText) view.findViewById(R.id.mobile_no);
                    String rawMobileNoString = mobileNo.getText().toString();
                    // formatMobileNo keeps the last nine characters of a longer input, for example
                    // "+40712345678" becomes "712345678". For a shorter input it returns a
                    // 15-character marker string, so the length check below rejects it.
                    String formatedMobileNo = formatMobileNo(rawMobileNoString);
                    if (formatedMobileNo.length() == 9) {
                        // The phone flag is not set here; it is set when the task calls onSuccess
                        // or onFail with type "phone".
                        new ValidateFormWithDBTask(getActivity(), view, listener).execute("phone", formatedMobileNo);
                    } else {
                        validatedFields[0] = false;
                        mobileNo.setError("Invalid number..");
                        mobileNo.setBackgroundResource(R.drawable.form_border_grey);
                    }
                }
            }
        });

        final EditText usernameField = (EditText) view.findViewById(R.id.username);
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if (validateUsername()) {
                        new ValidateFormWithDBTask(getActivity(), view, listener).execute("username", usernameField.getText().toString());
                    } else {
                        validatedFields[1] = false;
                        usernameField.setBackgroundResource(R.drawable.form_border_grey);
                    }
                } else {
                    // Gaining focus on the username field hides the soft keyboard through
                    // hideKeys.
                    hideKeys(v);
                }
            }
        });

        final EditText password = (EditText) view.findViewById(R.id.password);
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // Passwords need at least eight characters, and the length is the only rule
                    // checked.
                    if (validatePassword()) {
                        password.setError(null);
                        password.setBackgroundResource(R.drawable.form_border_green);
                        validatedFields[2] = true;
                    } else {
                        validatedFields[2] = false;
                        password.setError("Password must be at least 8 characters long..");
                        password.setBackgroundResource(R.drawable.form_border_grey);
                    }
                    // The confirmation is checked again, since a changed password can stop
                    // matching it.
                    validatedFields[3] = validatePassword() && validatePasswordConfirm();
                }
            }
        });

        final EditText passwordConfirm = (EditText) view.findViewById(R.id.password_confirm);
        passwordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // The confirmation counts as valid only when the password is also valid, so a
                    // matching but seven-character pair is still rejected.
                    if (validatePassword() && validatePasswordConfirm()) {
                        passwordConfirm.setBackgroundResource(R.drawable.form_border_green);
                        passwordConfirm.setError(null);
                        validatedFields[3] = true;
                    } else {
                        passwordConfirm.setError("Passwords don't match");
                        passwordConfirm.setBackgroundResource(R.drawable.form_border_grey);
                        validatedFields[3] = false;
                    }
                }
            }
        });

        final EditText firstName = (EditText) view.findViewById(R.id.first_name);
        firstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if (validateFirstName()) {
                        firstName.setBackgroundResource(R.drawable.form_border_green);
                        validatedFields[4] = true;
                    } else {
                        firstName.setBackgroundResource(R.drawable.form_border_grey);
                        firstName.setError("First name cannot be empty");
                        validatedFields[4] = false;
                    }
                }
            }
        });

        final EditText lastName = (EditText) view.findViewById(R.id.last_name);
        lastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if (validateLastName()) {
                        validatedFields[5] = true;
                        lastName.setBackgroundResource(R.drawable.form_border_green);
                    } else {
                        lastName.setBackgroundResource(R.drawable.form_border_grey);
                        lastName.setError("Last name cannot be empty");
                        validatedFields[5] = false;
                    }
                }
            }
        });

        final EditText email = (EditText) view.findViewById(R.id.email);
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // isValidEmail is static, so it reads only the text passed in and not the
                    // layout.
                    if (isValidEmail(email.getText().toString())) {
                        email.setBackgroundResource(R.drawable.form_border_green);
                        email.setError(null);
                    } else {
                        email.setBackgroundResource(R.drawable.form_border_grey);
                        email.setError("Not a valid email");
                    }
                }
            }
        });

        Button yourLocation = (Button) view.findViewById(R.id.select_address);
        Button Finish = (Button) view.findViewById(R.id.finish);
        Finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six flags must be true. Phone and username turn true only after a successful
                // database check, so pressing Finish before those callbacks arrive shows the
                // review toast.
                if(validateAllfields()) {
                    // The fields are copied again at this point because they may have been edited
                    // after returning from the address screen.
                    ResourceManager.newUser = RegisterUserData.getInstance();
                    ResourceManager.newUser.setMobilePhone(formatMobileNo(mobileNo.getText().toString()));
                    ResourceManager.newUser.setPassword(password.getText().toString());
                    ResourceManager.newUser.setUsername(usernameField.getText().toString());
                    ResourceManager.newUser.setLastName(lastName.getText().toString());
                    ResourceManager.newUser.setFirstName(firstName.getText().toString());
                    ResourceManager.newUser.setEmail(email.getText().toString());
                    
                    // Address presence is stored as an int flag on newUser, and either a home or a
                    // work address of 1 is enough to send.
                    if(ResourceManager.newUser.getHasHomeAddress() == 1 || ResourceManager.newUser.getHasWorkAddress() == 1) {
                        ResourceManager.newUser.sendToServer(getActivity());
                        // Popping the back stack removes this form once the data has been handed
                        // to sendToServer.
                        getFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(getActivity(), "Please select your location", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please review the information you provided", Toast.LENGTH_SHORT).show();
                }
            }
        });

        yourLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current entries are saved into newUser before the fragment is replaced, so
                // they are not lost while the address is chosen.
                ResourceManager.newUser = RegisterUserData.getInstance();
                ResourceManager.newUser.setMobilePhone(formatMobileNo(mobileNo.getText().toString()));
                ResourceManager.newUser.setPassword(password.getText().toString());
                ResourceManager.newUser.setUsername(usernameField.getText().toString());
                ResourceManager.newUser.setLastName(lastName.getText().toString());
                ResourceManager.newUser.setFirstName(firstName.getText().toString());
                ResourceManager.newUser.setEmail(email.getText().toString());

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new SelectAddressFragment(), "RegisterAddress")
                        .addToBackStack("RegisterAddress").commit();
                // executePendingTransactions makes the replacement run right away instead of at
                // the next main-loop pass.
                fragmentManager.executePendingTransactions();
            }
        });
    }

    /**
     * Uses the token of the view that gained focus to close the soft keyboard attached to that
     * window.
     */
    private void hideKeys(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns false at the first unset flag and true only when all six are set. The array is never
     * empty, so it cannot pass vacuously.
     */
    private boolean validateAllfields() {
        for(boolean i : validatedFields) {
            if(!i) {
                return false;
            }
        }
        return true;
    }

    private boolean validateLastName() {
        // Each validator looks its field up through the activity rather than through the
        // fragment's view, so it only works while this fragment's layout is attached to the
        // activity.
        EditText LastName = (EditText) getActivity().findViewById(R.id.last_name);
        return (LastName.getText().length() != 0);
    }

    private boolean validateFirstName() {
        EditText firstName = (EditText) getActivity().findViewById(R.id.first_name);
        return (firstName.getText().length() != 0);
    }

    private boolean validatePasswordConfirm() {
        EditText passwordConfirm = (EditText) getActivity().findViewById(R.id.password_confirm);
        EditText password = (EditText) getActivity().findViewById(R.id.password);
        // This is an exact, case-sensitive string comparison, so a trailing space in either field
        // makes the two differ.
        return passwordConfirm.getText().toString().equals(password.getText().toString());
    }

    private boolean validatePassword() {
        EditText password = (EditText) getActivity().findViewById(R.id.password);
        return (password.getText().length() >= 8);
    }

    public boolean validateUsername() {
        EditText usernameField = (EditText) getActivity().findViewById(R.id.username);
        // Only an empty username fails here, and uniqueness is left to the database task started
        // by the focus listener.
        return usernameField.getText().length() != 0;
    }

    public final static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the address
        // pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private String formatMobileNo(String raw) {
        int count = raw.length();

        // Input of exactly nine characters is returned unchanged. Only the length is examined, so
        // letters or spaces in the text pass through.
        if(count > 9) {
            raw = raw.substring(count-9);
        } else if (count < 9) {
            raw = "Invalid number.";
        }

        return raw;
    }

    @Override
    public void onSuccess(String type) {
        // Types other than "phone" and "username" are ignored. Only a successful username check
        // changes the border, and a valid phone number keeps whatever border it had.
        switch (type)
        {
            case "phone":
                validatedFields[0] = true;
                break;
            case "username":
                validatedFields[1] = true;
                getActivity().findViewById(R.id.username).setBackgroundResource(R.drawable.form_border_green);
                break;
        }
    }

    @Override
    public void onFail(String type) {
        // A failure only clears the flag and leaves the field's border and error text unchanged.
        switch (type)
        {
            case "phone":
                validatedFields[0] = false;
                break;
            case "username":
                validatedFields[1] = false;
                break;
        }
    }
}
