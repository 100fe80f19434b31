/*
 * Lets the logged-in user edit their profile. The fields are filled from
 * ResourceManager.loggedInUser, and each edit is checked 300 ms after typing stops. Results go
 * into two parallel flag arrays, isChanged and isValid, indexed by the *_INDEX constants. A
 * username check runs through ValidateFormWithDBTask, which reports back through onSuccess/onFail.
 * Save runs validateAllFields, copies the fields into ResourceManager.newUser, keeping the stored
 * addresses where no new one applies, sends it as JSON through SaveUserProfileChangesTask and pops
 * the back stack. The location button opens SelectAddressFragment.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.Tasks.SaveUserProfileChangesTask;
import com.syvaria.valeanuandrei.toasted.Tasks.ValidateFormWithDBTask;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements ValidateFormWithDBTask.OnValidateListener{

    /**
     * These are slot indexes into isChanged and isValid; the seven values 0 to 6 match the arrays'
     * length of 7.
     */
    private final int USERNAME_INDEX = 0;
    private final int PASSWORD_INDEX = 1;
    private final int PASSWORD_CONFIRM_INDEX = 2;
    private final int EMAIL_INDEX = 3;
    private final int FIRST_NAME_INDEX = 4;
    private final int LAST_NAME_INDEX = 5;
    private final int LOCATION_INDEX = 6;

    /**
     * isChanged marks the fields the user touched, and only touched fields are checked on save.
     * Every isValid slot starts false, so a touched field blocks saving until its check has
     * passed.
     */
    private boolean[] isChanged = new boolean[7];
    private boolean[] isValid = new boolean[7];

    public EditProfileFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_user_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // newUser is set again from RegisterUserData.getInstance() each time this view is built,
        // and populateUpdatedUser writes the saved values into it.
        ResourceManager.newUser = RegisterUserData.getInstance();
        final User storedUser = ResourceManager.loggedInUser;
        // This keeps a reference to the fragment so the username task can report to this
        // fragment's onSuccess/onFail; inside the anonymous TimerTask, "this" is the task.
        final EditProfileFragment fragment = this;

        final CheckBox passwordCheckbox = (CheckBox) view.findViewById(R.id.passwordCheckBox);
        final LinearLayout passwordLayout = (LinearLayout) view.findViewById(R.id.change_password);

        final EditText mobileNo = (EditText) view.findViewById(R.id.mobile_no);
        final EditText username = (EditText) view.findViewById(R.id.username);
        final EditText password = (EditText) view.findViewById(R.id.password);
        final EditText passwordConfirm = (EditText) view.findViewById(R.id.password_confirm);
        final EditText email = (EditText) view.findViewById(R.id.email);
        final EditText firstName = (EditText) view.findViewById(R.id.first_name);
        final EditText lastName = (EditText) view.findViewById(R.id.last_name);

        final Button saveChanges = (Button) view.findViewById(R.id.finish);
        final Button yourLocation = (Button) view.findViewById(R.id.select_address);

        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any touched field is invalid, the click does nothing; the only feedback is
                // the errors already set on the fields.
                if(validateAllFields()) {
                    populateUpdatedUser();
                    JSONObject obj = ResourceManager.newUser.RegisterUserDataToJson();
                    new SaveUserProfileChangesTask(getActivity()).execute(obj);
                    // The save task runs asynchronously, so the screen is popped without waiting
                    // for its result.
                    getFragmentManager().popBackStack();
                }
            }

            private void populateUpdatedUser(){
                // With the box unchecked, the literal string "NULL" is sent as the password
                // instead of the field's text.
                if(passwordCheckbox.isChecked()){
                    ResourceManager.newUser.setPassword(password.getText().toString());
                }else{
                    ResourceManager.newUser.setPassword("NULL");
                }
                ResourceManager.newUser.setId(ResourceManager.loggedInUser.getUserId());
                ResourceManager.newUser.setUsername(username.getText().toString());
                ResourceManager.newUser.setLastName(lastName.getText().toString());
                ResourceManager.newUser.setFirstName(firstName.getText().toString());
                ResourceManager.newUser.setEmail(email.getText().toString());
                // keep the stored addresses when no new location was selected, or the address
                // screen was left without saving one
                if(!isChanged[LOCATION_INDEX] || (ResourceManager.newUser.getHasHomeAddress() != 1
                        && ResourceManager.newUser.getHasWorkAddress() != 1)) {
                    // Unlike lati2 below, lati1 is not null-checked, so the stored user must have
                    // a non-null lati1 when this branch runs.
                    if(ResourceManager.loggedInUser.getLati1().length() > 0){
                        ResourceManager.newUser.setHasHomeAddress(1);
                    }
                    if(ResourceManager.loggedInUser.getLati2() != null && ResourceManager.loggedInUser.getLati2().length() > 0){
                        ResourceManager.newUser.setHasWorkAddress(1);
                    }
                    // All stored coordinates and address parts are copied as they are, including
                    // empty or null ones.
                    ResourceManager.newUser.setLati(ResourceManager.loggedInUser.getLati1());
                    ResourceManager.newUser.setLongi(ResourceManager.loggedInUser.getLongi1());
                    ResourceManager.newUser.setLati2(ResourceManager.loggedInUser.getLati2());
                    ResourceManager.newUser.setLongi2(ResourceManager.loggedInUser.getLongi2());
                    ResourceManager.newUser.setStreet(ResourceManager.loggedInUser.getAddressStreet());
                    ResourceManager.newUser.setCity(ResourceManager.loggedInUser.getAddressCity());
                    ResourceManager.newUser.setCountry(ResourceManager.loggedInUser.getAddressCountry());
                    ResourceManager.newUser.setAltStreet(ResourceManager.loggedInUser.getAltAddressStreet());
                    ResourceManager.newUser.setAltCity(ResourceManager.loggedInUser.getAltAddressCity());
                    ResourceManager.newUser.setAltCountry(ResourceManager.loggedInUser.getAltAddressCountry());
                }
            }
        });

        yourLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location slot is marked both changed and valid, so it never blocks saving;
                // it only steers the address handling in populateUpdatedUser.
                isChanged[LOCATION_INDEX] = true;
                isValid[LOCATION_INDEX] = true;
                FragmentManager fragmentManager = getFragmentManager();
                // The replace is added to the back stack, so going back returns here.
                // onViewCreated then runs again, refilling the fields, while the flag arrays, as
                // fragment fields, keep their values.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new SelectAddressFragment(), "RegisterAddress")
                        .addToBackStack("RegisterAddress")
                        .commit();
            }
        });

        passwordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking only hides the fields; their changed flags stay set, but
                // validateAllFields skips the password slots while the box is unchecked.
                if(isChecked){
                    passwordLayout.setVisibility(View.VISIBLE);
                    // A new password is being set, so blank password fields block saving.
                    isChanged[PASSWORD_INDEX] = true;
                    isChanged[PASSWORD_CONFIRM_INDEX] = true;
                }else{
                    passwordLayout.setVisibility(View.GONE);
                }
            }
        });

        // The fields are filled before any TextWatcher is attached, so this prefill does not mark
        // anything as changed. The mobile number has no watcher and is not saved.
        mobileNo.setText(storedUser.getPhoneMobile());
        username.setText(storedUser.getUsername());
        email.setText(storedUser.getEmail());
        firstName.setText(storedUser.getFirstName());
        lastName.setText(storedUser.getLastName());

        username.addTextChangedListener(new TextWatcher() {
            // Each watcher has its own Timer. Its 300 ms delay makes only the last edit in a burst
            // trigger a check.
            private Timer timer = new Timer();
            private final long DELAY = 300;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The comparison ignores case. Typing the stored name back, such as "Ana" for
                // "ana", clears the changed flag, so this slot stops blocking save whatever
                // isValid says.
                isChanged[USERNAME_INDEX] = !username.getText().toString().equalsIgnoreCase(storedUser.getUsername());
                // An empty name never reaches the database check, so it is marked invalid here.
                if (s.length() == 0) {
                    isValid[USERNAME_INDEX] = false;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling discards the pending task. For example, typing "abc" quickly runs a
                // single check 300 ms after the "c".
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The database check only runs for a non-empty name that differs
                                // from the stored one, while the fragment is still shown. Its
                                // result comes back through onSuccess/onFail.
                                if(isAdded() && validateUsername() && !username.getText().toString().equalsIgnoreCase(storedUser.getUsername())) {
                                    // Until the task calls back, isValid keeps its previous value,
                                    // which is false for a freshly changed name, so Save is
                                    // blocked until onSuccess arrives.
                                    new ValidateFormWithDBTask(getActivity(), view, fragment).execute("username", username.getText().toString());
                                }
                            }
                        },
                        DELAY
                );
            }
        });

        firstName.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300;

            // The runnable sets the field's error text and its isValid slot together, so the
            // message shown and the flag always agree.
            final Runnable setValidationRunnable = new Runnable() {
                public void run() {
                    if(validateFirstName()) {
                        firstName.setError(null);
                        isValid[FIRST_NAME_INDEX] = true;
                    }else {
                        firstName.setError("First name cannot be empty");
                        isValid[FIRST_NAME_INDEX] = false;
                    }
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit marks the field changed, even one that restores the original text. The
                // field then stays subject to the non-empty check on save.
                isChanged[FIRST_NAME_INDEX] = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the Timer's thread. The result is posted
                                // to the UI thread through the fragment's view before the EditText
                                // is touched, so it never runs once that view is gone.
                                view.post(setValidationRunnable);
                            }
                        },
                        DELAY
                );
            }
        });

        lastName.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300;

            final Runnable setValidationRunnable = new Runnable() {
                public void run() {
                    if(validateLastName()) {
                        lastName.setError(null);
                        isValid[LAST_NAME_INDEX] = true;
                    }else {
                        lastName.setError("Last name cannot be empty");
                        isValid[LAST_NAME_INDEX] = false;
                    }
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                isChanged[LAST_NAME_INDEX] = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                view.post(setValidationRunnable);
                            }
                        },
                        DELAY
                );
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300;

            final Runnable setValidationRunnable = new Runnable() {
                public void run() {
                    // Re-checking the confirm field here catches a mismatch caused by editing the
                    // password alone. For example, a confirm of "abcdefgh" with the password
                    // changed to "abcdefgx" marks the confirm invalid.
                    if(validatePassword()) {
                        password.setError(null);
                        isValid[PASSWORD_INDEX] = true;
                    }else {
                        isValid[PASSWORD_INDEX] = false;
                        password.setError("Password has to be at least 8 characters long");
                    }
                    if(validatePasswordConfirm()) {
                        passwordConfirm.setError(null);
                        isValid[PASSWORD_CONFIRM_INDEX] = true;
                    }else{
                        isValid[PASSWORD_CONFIRM_INDEX] = false;
                        passwordConfirm.setError("Passwords do not match");
                    }

                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Editing the password also marks the confirm field changed, so a save with the
                // box checked requires the two to match.
                isChanged[PASSWORD_INDEX] = true;
                isChanged[PASSWORD_CONFIRM_INDEX] = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                view.post(setValidationRunnable);
                            }
                        },
                        DELAY
                );
            }
        });

        passwordConfirm.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300;

            final Runnable setValidationRunnable = new Runnable() {
                public void run() {
                    if(validatePasswordConfirm()) {
                        passwordConfirm.setError(null);
                        isValid[PASSWORD_CONFIRM_INDEX] = true;
                    }else {
                        isValid[PASSWORD_CONFIRM_INDEX] = false;
                        passwordConfirm.setError("Passwords do not match");
                    }
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the confirm slot is marked here; the password slot's flag is left as it
                // was.
                isChanged[PASSWORD_CONFIRM_INDEX] = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                view.post(setValidationRunnable);
                            }
                        },
                        DELAY
                );
            }
        });


        email.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300;

            final Runnable setValidationRunnable = new Runnable() {
                public void run() {
                    // An email is valid only if it is non-empty and fully matches
                    // Patterns.EMAIL_ADDRESS.
                    if(isValidEmail(email.getText().toString())) {
                        email.setError(null);
                        isValid[EMAIL_INDEX] = true;
                    }else {
                        isValid[EMAIL_INDEX] = false;
                        email.setError("Email is not valid");
                    }
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                isChanged[EMAIL_INDEX] = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                view.post(setValidationRunnable);
                            }
                        },
                        DELAY
                );
            }
        });
    }

    // password fields only count when the password checkbox is checked
    private boolean validateAllFields(){
        // The checkbox is looked up in the activity's view tree, as the validators below do,
        // rather than in the fragment's own view.
        CheckBox passwordCheck = (CheckBox) getActivity().findViewById(R.id.passwordCheckBox);
        // For example, with the box unchecked, an invalid edited password is skipped, but an
        // edited, still-invalid email returns false. With the box checked, the password slots set
        // true by the checkbox listener fail until the password check has passed.
        for(int i=0; i<isChanged.length; i++){
            if(passwordCheck.isChecked() && (i == PASSWORD_INDEX || i == PASSWORD_CONFIRM_INDEX)){
                if(isChanged[i] && !isValid[i])
                    return false;
            }else{
                // The password slots are excluded here, so with the box unchecked they never
                // affect the result.
                if(i != PASSWORD_INDEX && i != PASSWORD_CONFIRM_INDEX){
                    if(isChanged[i]) {
                        if (!isValid[i]) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * This is called from the username Timer thread as well as the UI thread. It counts as valid
     * for any non-empty text.
     */
    public boolean validateUsername() {
        EditText usernameField = (EditText) getActivity().findViewById(R.id.username);
        return usernameField.getText().length() != 0;
    }

    private boolean validatePasswordConfirm() {
        EditText passwordConfirm = (EditText) getActivity().findViewById(R.id.password_confirm);
        EditText password = (EditText) getActivity().findViewById(R.id.password);
        // The match is exact and case-sensitive; two empty fields count as matching.
        return passwordConfirm.getText().toString().equals(password.getText().toString());
    }

    private boolean validatePassword() {
        EditText password = (EditText) getActivity().findViewById(R.id.password);
        // The password needs at least 8 characters; "abcdefg" (7) fails and "abcdefgh" passes.
        return password.getText().length() >= 8;
    }

    private boolean validateLastName() {
        EditText LastName = (EditText) getActivity().findViewById(R.id.last_name);
        return LastName.getText().length() != 0;
    }

    private boolean validateFirstName() {
        EditText firstName = (EditText) getActivity().findViewById(R.id.first_name);
        return firstName.getText().length() != 0;
    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The type argument is ignored, because the username is the only field checked against the
     * database here.
     */
    @Override
    public void onSuccess(String type){
        isValid[USERNAME_INDEX] = true;
    }

    @Override
    public void onFail(String type){
        isValid[USERNAME_INDEX] = false;
    }
}
