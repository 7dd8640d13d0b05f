package miuix.appcompat.app;

/**
 * Stand-in for the vendor UI library's activity base (not served): the AndroidX AppCompat activity,
 * whose inherited members are all the app calls.
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
