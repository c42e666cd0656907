package com.pribevel.wechatrestore.ui.modules;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; Glide's annotation processor generates GlideApp and GlideRequest in this
 * package from it.
 */
@GlideModule
public final class AppGlideModuleImpl extends AppGlideModule {
}
