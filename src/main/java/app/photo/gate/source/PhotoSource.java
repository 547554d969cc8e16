package app.photo.gate.source;

import kotlin.coroutines.Continuation;

import android.graphics.drawable.Drawable;

import java.util.List;

public interface PhotoSource {
    Object loadPhotos(Continuation<? super List<Drawable>> continuation);
}
