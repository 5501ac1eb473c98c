package app.milarix.android.messages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.helpers.TouchImageView;
import app.milarix.android.image.Image;
import app.milarix.android.image.ImageActivity;
import app.milarix.android.image.ImageDatabase;
import app.milarix.android.users.user.User;

import example.sync.SyncServerRule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The wedding chat, its notifications and the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public SyncServerRule server = new SyncServerRule();

    private Context context;
    private User anna;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        anna = TestSupport.currentUser(context, "Anna");
        TestSupport.makeCurrent(context, TestSupport.insertWedding(context, anna.getId(), "Ours", true));
    }

    private Image image() throws IOException {
        Image image = new Image(context);
        image.setType("message");
        new ImageDatabase(context).add(image);
        image.getFile().getParentFile().mkdirs();
        Files.write(image.getFile().toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
        return image;
    }

    @Test
    public void imageViewerShowsTheImageOfItsIdAndClosesForAnUnknownOne() throws Exception {
        Image image = image();
        Intent intent = new Intent(context, ImageActivity.class).putExtra("extra_id", image.getId());
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        TouchImageView view = activity.findViewById(R.id.image_image);
        assertFalse(activity.isFinishing());
        assertNotNull(view.getDrawable());

        intent.putExtra("extra_id", image.getId() + 1);
        assertTrue(Robolectric.buildActivity(ImageActivity.class, intent).create().get().isFinishing());
    }
}
