package base;

import androidx.appcompat.app.AppCompatActivity;

/** Common base of the service-mode screens. */
public class BaseActivity extends AppCompatActivity {
}
