package com.valnodex.app.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class R {

  public static TextureAtlas atlas;
  public static Skin skin;
  
  public static void init() {
    final ResolutionFileResolver.Resolution _480x800 = new ResolutionFileResolver.Resolution(480, 800, "480x800");
    final ResolutionFileResolver.Resolution _720x1280 = new ResolutionFileResolver.Resolution(720, 1280, "720x1280");
    final ResolutionFileResolver.Resolution _1080x1920 = new ResolutionFileResolver.Resolution(1080, 1920, "1080x1920");
    final ResolutionFileResolver resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), _480x800, _720x1280, _1080x1920);

    final AssetManager manager = new AssetManager();
    
    manager.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolver));
    manager.load("images/imagepack.atlas", TextureAtlas.class);

    manager.setLoader(Skin.class, new SkinLoader(resolver));
    manager.load("skin/skinpack.json", Skin.class);

    manager.finishLoading();
    atlas = manager.get("images/imagepack.atlas", TextureAtlas.class);
    skin = manager.get("skin/skinpack.json", Skin.class);
  }
  
  public enum FONTSIZE {
    m("micro"),
    s("small"),
    n("medium"),
    l("large"),
    g("giant")
    ;
    
    private final String id;
    private FONTSIZE(final String id) {
      this.id = id;
    }
  }
  
  public static BitmapFont getFont(FONTSIZE size) {
    return skin.getFont(size.id);
  }
  
}
