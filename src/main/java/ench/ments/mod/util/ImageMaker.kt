/*
 * Provides data-binding adapters: setLove has Glide load one of two drawables depending on a
 * Boolean, and setBackground decodes an asset image through imageMake into a layout background.
 */
package ench.ments.mod.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter

import com.bumptech.glide.Glide

import ench.ments.mod.R

@BindingAdapter("setLove")
fun ImageView.setLike(isLove: Boolean) {
    if(isLove) {
        Glide.with(context)
            .load(R.drawable.like)
            .into(this)
    }else{
        Glide.with(context)
            .load(R.drawable.unlike)
            .into(this)
    }
}

@BindingAdapter("setBackground")
fun ConstraintLayout.setBackground(image: String){
    background= imageMake(context,image)
}

fun imageMake(context: Context,source: String): Drawable{
    // Opens the file under the "sea/" asset folder, and use closes the stream after decoding; a
    // missing file makes open throw.
    return context.assets.open(PATH_OF_IMAGE + source).use { Drawable.createFromStream(it, null) }
}
