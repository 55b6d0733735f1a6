/*
 * Signs a user in with Google and Firebase, then merges ledger records between local SQLite
 * databases and the Firebase Realtime Database, and uploads pictures to Firebase Storage. Pressing
 * sync_btn shows a dialog and starts a chain of callbacks. startSync reads users/<uid>, and
 * importRemoteData copies records from every other device's node under data/<uid> into local
 * tables. uploadLocalData writes this device's maps under data/<uid>/<deviceId> and marks pictures
 * already stored. uploadNextImage then uploads pending pictures one at a time, each upload's
 * completion starting the next. The progress dialog field is shared across all steps; each stage
 * replaces or dismisses it.
 */
package app.almelin.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.ledger.BalanceDbHelper;
import app.ledger.MainDbHelper;
import mo.in.an.R;
import mo.in.an.model.Category;
import mo.in.an.model.ImageTask;
import mo.in.an.model.MoneyIn;
import mo.in.an.model.MoneyOut;
import mo.in.an.model.User;

public abstract class CloudSyncActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener,
         View.OnClickListener {

    /**
     * Request code used to pick the Google sign-in result out of onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    private FirebaseAuth auth;

    /**
     * Root of the Realtime Database, set in onCreate; every read and write below starts from it.
     */
    DatabaseReference dataRef;

    private TextView statusView;

    /**
     * outData, inData, categoryInData and categoryOutData are not filled in this class;
     * uploadLocalData sends whatever they hold as the out, in, c_in and c_out children.
     */
    public Map outData;
    public Map inData;
    public Map categoryInData;
    public Map categoryOutData;

    public Map extraData;

    /**
     * ImageTask items with status 0 pending, 1 uploaded or already stored, 2 failed this round;
     * cleared at the start of each sync.
     */
    public List imageTasks = new ArrayList();

    /**
     * Picture names read from data/<uid>/images, kept without duplicates.
     */
    public List syncedImageNames = new ArrayList();

    private GoogleApiClient apiClient;

    /**
     * successCount and failCount are reset before each upload round; their sum plus one is the
     * position shown in the progress message.
     */
    private int successCount = 0;

    private int failCount = 0;

    /**
     * Replaced by prepareSync and showProgressDialog; uploadImage, updateProgressMessage and
     * uploadNextImage call it without a null check.
     */
    ProgressDialog progressDialog;

    @Override
    public void onStart() {
        // auth is assigned in onCreate, which runs before onStart, so the current user can be read
        // here.
        super.onStart();

        // Check auth on Activity start
        updateUi(auth.getCurrentUser());
    }

    /**
     * Turns the Google ID token into a Firebase credential. On success it writes users/<uid> and
     * shows the signed-in UI; on failure it shows the signed-out UI. Both branches end by
     * dismissing the dialog.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            FirebaseUser user = auth.getCurrentUser();
                            // Keeps the text before the first "@"; an email with two "@" signs
                            // keeps only the part before the first.
                            String username = getUsernameFromEmail(user.getEmail());

                            saveUser(user.getUid(), username, user.getEmail());
                            updateUi(user);

                        } else {
                            // Sign in fails
                            Toast.makeText(CloudSyncActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                            updateUi(null);

                        }
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Runs after the user record is found. It merges remote records into local tables, recomputes
     * balances, then either stops with an error or continues to uploadLocalData.
     */
    private void importRemoteData(final String uid, final String username) {

        dataRef.child("data")
                .child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        MainDbHelper dbHelper = new MainDbHelper(CloudSyncActivity.this);

                        for (DataSnapshot deviceData: dataSnapshot.getChildren()
                        ) {
                            // Skips this install's own node, so only records pushed by other
                            // devices are merged.
                            if(getLocalDeviceId().equals(deviceData.getKey()) == false) {

                                for (DataSnapshot typeData: deviceData.getChildren()
                                ) {
                                    if(typeData.getKey().equals("out")){
                                        for(DataSnapshot moneyOutData : typeData.getChildren()){
                                            MoneyOut outData = moneyOutData.getValue(MoneyOut.class);

                                            Cursor cursor = dbHelper.queryByUid("expense_tb", outData.uid);

                                            int categoryId = -1;

                                            // A record is added only when no local row has its
                                            // uid, so running sync again does not duplicate rows.
                                            if(cursor.getCount() == 0) {
                                                // add local record

                                                Cursor categoryCursor = dbHelper.queryByCategory("category_expense_tb", outData.category);

                                                // Reuses the local category with the same name or
                                                // creates one; the record is linked by the local id,
                                                // not by any remote id.
                                                if (categoryCursor.getCount() == 0) {
                                                    // add category
                                                    categoryId = (int) dbHelper.insertExpenseCategory(outData.category);
                                                } else {
                                                    categoryCursor.moveToFirst();
                                                    categoryId = categoryCursor.getInt(categoryCursor.getColumnIndex("category_expense_id"));
                                                }

                                                categoryCursor.close();

                                                // categoryId stays -1 only when the insert helper
                                                // itself returns -1; the record is then skipped.
                                                if(categoryId != -1){
                                                    ContentValues addData = new ContentValues();
                                                    addData.put("category_expense_id", categoryId);
                                                    addData.put("expense", outData.expense);
                                                    // Remote "noMemo" and "noPhoto" values are stored
                                                    // locally as empty strings.
                                                    addData.put("memo", outData.memo.equals("noMemo") ? "" : outData.memo);
                                                    addData.put("date", outData.date);
                                                    addData.put("picture", outData.picture.equals("noPhoto") ? "" : outData.picture);
                                                    addData.put("uid", outData.uid);

                                                    dbHelper.insertExpense(addData);
                                                    // Keeps balance_tb's monthly total in step with each
                                                    // inserted row; rows that already existed are not
                                                    // added again.
                                                    addToMonthTotal("expense", outData.expense, outData.date);

                                                }

                                            }

                                            cursor.close();

                                        }
                                    }

                                    if(typeData.getKey().equals("in")){
                                        for(DataSnapshot moneyInData : typeData.getChildren()){
                                            MoneyIn inData = moneyInData.getValue(MoneyIn.class);

                                            int categoryId = -1;

                                            Cursor cursor = dbHelper.queryByUid("income_tb", inData.uid);

                                            if(cursor.getCount() == 0) {
                                                Cursor categoryCursor = dbHelper.queryByCategory("category_income_tb", inData.category);

                                                if (categoryCursor.getCount() == 0) {
                                                    // add category
                                                    categoryId = (int) dbHelper.insertIncomeCategory(inData.category);
                                                } else {
                                                    categoryCursor.moveToFirst();
                                                    categoryId = categoryCursor.getInt(categoryCursor.getColumnIndex("category_income_id"));
                                                }

                                                categoryCursor.close();

                                                if(categoryId != -1){

                                                    ContentValues addData = new ContentValues();
                                                    addData.put("category_income_id", categoryId);
                                                    addData.put("income", inData.income);
                                                    addData.put("memo", inData.memo.equals("noMemo") ? "" : inData.memo);
                                                    addData.put("date", inData.date);
                                                    addData.put("picture", inData.picture.equals("noPhoto") ? "" : inData.picture);
                                                    addData.put("uid", inData.uid);

                                                    dbHelper.insertIncome(addData);
                                                    addToMonthTotal("income", inData.income, inData.date);
                                                }

                                            }
                                            cursor.close();
                                        }
                                    }

                                    // Category lists are merged by name only, so categories not
                                    // used by any record still arrive.
                                    if(typeData.getKey().equals("c_in")){
                                        for(DataSnapshot categoryIncomeData : typeData.getChildren()){
                                            Category category = categoryIncomeData.getValue(Category.class);
                                            Cursor cursor = dbHelper.queryByCategory("category_income_tb", category.category);

                                            if (cursor.getCount() == 0) {
                                                // add category
                                                dbHelper.insertIncomeCategory(category.category);
                                            }

                                            cursor.close();
                                        }
                                    }

                                    if (typeData.getKey().equals("c_out")){
                                        for(DataSnapshot categoryExpenseData : typeData.getChildren()){
                                            Category category = categoryExpenseData.getValue(Category.class);

                                            Cursor cursor = dbHelper.queryByCategory("category_expense_tb", category.category);

                                            if (cursor.getCount() == 0) {
                                                // add category
                                                dbHelper.insertExpenseCategory(category.category);
                                            }

                                            cursor.close();
                                        }
                                    }
                                }

                            }
                        }

                        // Closed before the balance helper opens, so both helpers are never open
                        // at once here.
                        dbHelper.close();

                        BalanceDbHelper balanceDbHelper = new BalanceDbHelper(CloudSyncActivity.this);
                        // Runs once after all inserts, whether or not any rows were added.
                        balanceDbHelper.updateBalances();
                        balanceDbHelper.close();

                        // The subclass decides whether the sync goes on; on false the dialog is
                        // dismissed and nothing is uploaded.
                        if (isImportSuccessful() == false) {

                            dismissProgressDialog();

                            Toast.makeText(CloudSyncActivity.this, "Error: could not read data", Toast.LENGTH_SHORT).show();
                        } else {
                            uploadLocalData(uid, username);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dismissProgressDialog();
                        Toast.makeText(CloudSyncActivity.this, "Error: could not read data", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    // Adds an imported record to its month's income or expense in balance_tb, as the entry screens do
    private void addToMonthTotal(String column, String amount, String date) {
        // The month key joins the first two dash-separated parts of date with no separator, so
        // date must have at least two parts or the array index throws.
        BalanceDbHelper balanceDb = new BalanceDbHelper(this);
        // Called before the UPDATE because an UPDATE whose year_month matches no row changes
        // nothing.
        balanceDb.ensureMonthRow(date);
        String[] dateArr = date.split("-");
        // column is concatenated into the SQL, but its only callers pass the literals "expense" or
        // "income"; amount and the month key are bound as parameters.
        balanceDb.getWritableDatabase().execSQL("update balance_tb set " + column + " = " + column + " + ? where year_month = ?;",
                new Object[]{amount, dateArr[0] + dateArr[1]});
        balanceDb.close();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views, the sign-in client and Firebase handles are set up here, before onStart and any
        // click handler use them.
        super.onCreate(savedInstanceState);

        // Setup views
        statusView = (TextView) findViewById(R.id.status);

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        findViewById(R.id.sync_btn).setOnClickListener(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // auth and dataRef must be assigned here; onStart and every sync step read them without
        // null checks.
        auth = FirebaseAuth.getInstance();
        dataRef = FirebaseDatabase.getInstance().getReference();

    }


    /**
     * Horizontal 0 to 100 scale, matching the percentage computed in uploadImage; the message
     * starts at "1/" plus the task count.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.syncing) + "1/" + imageTasks.size());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    public abstract boolean isImportSuccessful();

    // Safe when no dialog shows
    private void dismissProgressDialog() {
        // The isShowing check makes a second dismiss harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Shows the syncing progress while startSync reads and writes the data
    private void prepareSync() {
        // Replaces any dialog still showing. Not cancelable, so it stays up until a later step
        // dismisses it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.syncing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // Not getUserId(): Context already has a getUserId() returning int
    private String getCurrentUserId() {
        return auth.getCurrentUser().getUid();
    }

    // A random id made once per install and kept in the preferences
    private String getLocalDeviceId() {
        // Generated on first use and written with commit, so importRemoteData and uploadLocalData
        // compare against the same id across syncs.
        String deviceId = prefs.getString("LOCAL_DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("LOCAL_DEVICE_ID", deviceId).commit();
        }
        return deviceId;
    }

    private String getUsernameFromEmail(String email) {
        if (email.contains("@")) {
            return email.split("@")[0];
        }
        return email;
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // The result comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of Google Sign-in
        if (requestCode == RC_SIGN_IN) {
            // Any other result falls through to the signed-out UI; only success goes on to
            // Firebase.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                updateUi(null);
            }
        }
    }

    /**
     * Firebase sign-out is immediate; the UI switches only after the Google sign-out callback
     * fires.
     */
    private void signOut() {

        // Firebase sign out
        auth.signOut();

        // Google sign out
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                updateUi(null);
            }
        });
    }

    /**
     * Starts the chain startSync, importRemoteData, uploadLocalData, uploadNextImage; each step
     * runs from the previous step's callback.
     */
    private void startSync() {

        // Both lists are emptied per sync; syncedImageNames is rebuilt from the remote images list
        // in uploadLocalData.
        imageTasks.clear();
        syncedImageNames.clear();

        final String uid = getCurrentUserId();

        dataRef.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                dismissProgressDialog();
                Toast.makeText(CloudSyncActivity.this, "Error: could not fetch user.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                User user = dataSnapshot.getValue(User.class);

                // A missing users/<uid> entry stops the sync before any import.
                if (user == null) {
                    dismissProgressDialog();
                    Toast.makeText(CloudSyncActivity.this, "Error: could not fetch user.", Toast.LENGTH_SHORT).show();
                } else {
                    importRemoteData(uid, user.username);
                }
            }
        });


    }

    /**
     * Stores the picture at images/<uid>/<imageName> in Storage. Success or failure each advance
     * the queue by calling uploadNextImage.
     */
    private void uploadImage(final ImageTask imageTask) {

        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReference()
                .child("images")
                .child(auth.getCurrentUser().getUid())
                .child(imageTask.getImageName());

        final UploadTask uploadTask = storageRef.putFile(imageTask.getImageUri(this));

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // For example, 512 of 2048 bytes gives 25.0, shown as 25 after the int cast.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                progressDialog.setProgress((int) progress);

                System.out.println("Upload is " + progress + "% done");

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                System.out.println("Upload is paused");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Handle unsuccessful uploads
                imageTask.setStatus(2);
                // Status 2 keeps uploadNextImage from retrying this picture in the same round, so
                // one failure cannot loop.
                failCount++;
                updateProgressMessage();
                uploadNextImage();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Handle successful uploads on complete

                imageTask.setStatus(1);
                // Recorded under data/<uid>/images, which uploadLocalData reads to skip stored pictures
                dataRef.child("data").child(getCurrentUserId()).child("images").push().setValue(imageTask.getImageName());
                // The counter moves after the name is pushed, so the next message counts this
                // picture as done.
                successCount++;
                updateProgressMessage();
                uploadNextImage();

            }
        });
    }

    private void updateProgressMessage() {
        // With 5 tasks, 2 successes and 1 failure, the message reads 4/5: the position of the next
        // upload.
        progressDialog.setMessage(getString(R.string.syncing) + (successCount + failCount + 1) + "/" + imageTasks.size());
    }

    /**
     * Updates UI based on given user. Populates the status TextView if user is
     * not null. Displays SignIn button if user is null and vice versa.
     */
    private void updateUi(FirebaseUser user) {

        // Every UI update also closes any progress dialog.
        dismissProgressDialog();

        if (user != null) {
            statusView.setText(user.getEmail());
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.sign_in).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_in).setVisibility(View.GONE);
        }

    }

    /**
     * Pushes this device's four maps, then reads the stored picture names so that already-stored
     * pictures are skipped, and starts uploads.
     */
    private void uploadLocalData(final String uid, String username) {

        DatabaseReference localDeviceRef = dataRef.child("data")
                .child(auth.getCurrentUser().getUid())
                .child(getLocalDeviceId());

        // Each key is a path below localDeviceRef; updateChildren replaces only these four
        // children and leaves other children of the device node intact.
        Map data = new HashMap();
        data.put("/out/", outData);
        data.put("/in/", inData);
        data.put("/c_in/", categoryInData);
        data.put("/c_out/", categoryOutData);

        Task t = localDeviceRef.updateChildren(data);

        t.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // On failure the chain stops here, and no pictures are uploaded.
                if (!task.isSuccessful()) {
                    dismissProgressDialog();
                    Toast.makeText(CloudSyncActivity.this, "Error: could not upload data", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reads the names that onSuccess in uploadImage pushes for this user from any
                // device.
                dataRef.child("data")
                        .child(auth.getCurrentUser().getUid())
                        .child("/images/")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                dismissProgressDialog();
                                Toast.makeText(CloudSyncActivity.this, "Error: could not read data", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                for(DataSnapshot synced : dataSnapshot.getChildren()){
                                    String imageName = (String)synced.getValue();

                                    // Names pushed twice are kept once.
                                    if(syncedImageNames.contains(imageName) == false){
                                        syncedImageNames.add(imageName);
                                    }
                                }

                                // Mark images that are already stored remotely as done
                                for(int i = 0; i < syncedImageNames.size(); i++){
                                    // Only the first task with a matching name is marked 1,
                                    // because of the break; a later task with the same name stays
                                    // pending.
                                    for(int j = 0; j < imageTasks.size(); j++){
                                        ImageTask task = (ImageTask) imageTasks.get(j);
                                        if(task.getImageName().equals(syncedImageNames.get(i))){
                                            task.setStatus(1);
                                            break;
                                        }
                                    }
                                }

                                dismissProgressDialog();

                                // Counters are reset here so the message counts only this round.
                                successCount = 0;
                                failCount = 0;

                                // Shown before uploadNextImage, because the upload callbacks write
                                // to progressDialog.
                                showProgressDialog();

                                uploadNextImage();

                            }
                        });
            }
        });

    }

    /**
     * Uploads the first task with status 0 and a non-null URI. Tasks with a null URI are skipped
     * and stay 0. When none qualify, the dialog is cancelled and the finish toast shows.
     */
    public void uploadNextImage() {

        boolean hasNextImage = false;

        for (int i = 0; i < imageTasks.size(); i++) {
            ImageTask task = (ImageTask) imageTasks.get(i);

            if (task.getStatus() == 0 && task.getImageUri(this) != null) {
                uploadImage((ImageTask) imageTasks.get(i));
                hasNextImage = true;
                break;
            }
        }

        if (hasNextImage == true) {
            return;
        }

        // Also reached at once when there are no pending tasks, which still gives the finish
        // toast.
        progressDialog.cancel();
        Toast.makeText(this, getString(R.string.update_finish), Toast.LENGTH_SHORT).show();

    }

    /**
     * Overwrites users/<uid> on every sign-in with the current username and email.
     */
    private void saveUser(String uid, String username, String email) {
        User user = new User(username, email);
        dataRef.child("users").child(uid).setValue(user);
    }

    @Override
    public void onClick(View v) {
        // For sync, prepareSync shows the blocking dialog before startSync begins the remote
        // reads.
        int i = v.getId();
        if (i == R.id.sign_in_button) {
            startGoogleSignIn();
        } else if (i == R.id.sign_out_button) {
            signOut();
        } else if (i == R.id.sync_btn) {
            prepareSync();
            startSync();
        }
    }

}
