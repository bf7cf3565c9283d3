/*
 * Decides whether a theme was changed in the DIY editor by comparing an old and a new theme bean
 * field by field. The ThemeBean overload picks a type-specific overload only when both themes are
 * the same concrete type. Each type-specific overload compares style, then its parts in a fixed
 * order, and stops at the first difference. Parts are compared through the image, images,
 * typeface, text and setting helpers. The typeface helper delegates to the images or text helper,
 * and the images helper delegates to the image helper.
 */
package com.elrilia.magicwidget.diy;

import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;

public final class DiyUtils {

    private DiyUtils() {

    }

    /**
     * 判断主题是否已经编辑过
     */
    public static boolean themeHasBeEdited(ThemeBean oldTheme, ThemeBean newTheme) {
        // Stays false when the two themes differ in type, are of a type not listed below, or
        // either is null, since instanceof fails on null. For example, a ClockThemeBean compared
        // with a Current42ThemeBean counts as unedited.
        boolean hasBeEdit = false;
        if (oldTheme instanceof Current42ThemeBean && newTheme instanceof Current42ThemeBean) {
            hasBeEdit = themeHasBeEdited((Current42ThemeBean) oldTheme, (Current42ThemeBean) newTheme);
        } else if (oldTheme instanceof Current41ThemeBean && newTheme instanceof Current41ThemeBean) {
            hasBeEdit = themeHasBeEdited((Current41ThemeBean) oldTheme, (Current41ThemeBean) newTheme);
        } else if (oldTheme instanceof Days41ThemeBean && newTheme instanceof Days41ThemeBean) {
            hasBeEdit = themeHasBeEdited((Days41ThemeBean) oldTheme, (Days41ThemeBean) newTheme);
        } else if (oldTheme instanceof ClockThemeBean && newTheme instanceof ClockThemeBean) {
            hasBeEdit = themeHasBeEdited((ClockThemeBean) oldTheme, (ClockThemeBean) newTheme);
        }
        return hasBeEdit;
    }

    /**
     * A clock theme has only a background, time digits, other text and settings.
     */
    public static boolean themeHasBeEdited(ClockThemeBean oldTheme, ClockThemeBean newTheme) {
        // The || chain short-circuits left to right, so later parts are read only while earlier
        // ones match. No weather icon or refresh parts are compared for this type.
        return oldTheme.getmStyle() != newTheme.getmStyle()
                || imageAtomHasBeEdited(oldTheme.getmBackground(), newTheme.getmBackground())
                || typefaceAtomHasBeEdited(oldTheme.getmTime(), newTheme.getmTime())
                || textAtomHasBeEdited(oldTheme.getmOtherText(), newTheme.getmOtherText())
                || settingBeanHasBeEdited(oldTheme.getmSetting(), newTheme.getmSetting());
    }

    public static boolean themeHasBeEdited(Current42ThemeBean oldTheme, Current42ThemeBean newTheme) {
        // Checks run in this order: style, background, weather icons, refresh, getmTemp, time,
        // other text, settings. Each later check runs only while nothing has differed yet, so the
        // first difference decides the result.
        boolean hasBeEdit = false;
        if (oldTheme.getmStyle() != newTheme.getmStyle()) {
            hasBeEdit = true;
        }
        if (!hasBeEdit) {
            hasBeEdit = imageAtomHasBeEdited(oldTheme.getmBackground(), newTheme.getmBackground());
        }
        if (!hasBeEdit) {
            hasBeEdit = imagesAtomHasBeEdited(oldTheme.getmWeatherIcons(), newTheme.getmWeatherIcons());
        }
        if (!hasBeEdit) {
            hasBeEdit = imagesAtomHasBeEdited(oldTheme.getmRefresh(), newTheme.getmRefresh());
        }
        if (!hasBeEdit) {
            hasBeEdit = typefaceAtomHasBeEdited(oldTheme.getmTemp(), newTheme.getmTemp());
        }
        if (!hasBeEdit) {
            hasBeEdit = typefaceAtomHasBeEdited(oldTheme.getmTime(), newTheme.getmTime());
        }
        if (!hasBeEdit) {
            hasBeEdit = textAtomHasBeEdited(oldTheme.getmOtherText(), newTheme.getmOtherText());
        }
        if (!hasBeEdit) {
            hasBeEdit = settingBeanHasBeEdited(oldTheme.getmSetting(), newTheme.getmSetting());
        }
        return hasBeEdit;
    }

    public static boolean themeHasBeEdited(Current41ThemeBean oldTheme, Current41ThemeBean newTheme) {
        // Follows the same order as the Current42ThemeBean overload, except that the time part is
        // compared only for style 1.
        boolean hasBeEdit = false;
        if (oldTheme.getmStyle() != newTheme.getmStyle()) {
            hasBeEdit = true;
        }
        if (!hasBeEdit) {
            hasBeEdit = imageAtomHasBeEdited(oldTheme.getmBackground(), newTheme.getmBackground());
        }
        if (!hasBeEdit) {
            hasBeEdit = imagesAtomHasBeEdited(oldTheme.getmWeatherIcons(), newTheme.getmWeatherIcons());
        }
        if (!hasBeEdit) {
            hasBeEdit = imagesAtomHasBeEdited(oldTheme.getmRefresh(), newTheme.getmRefresh());
        }
        if (!hasBeEdit) {
            hasBeEdit = typefaceAtomHasBeEdited(oldTheme.getmTemp(), newTheme.getmTemp());
        }
        // 时间只在样式1中参与比较
        if (!hasBeEdit && oldTheme.getmStyle() == 1) {
            // Reaching this line means the style check above found no difference, so old and new
            // styles are both 1 here.
            hasBeEdit = typefaceAtomHasBeEdited(oldTheme.getmTime(), newTheme.getmTime());
        }
        if (!hasBeEdit) {
            hasBeEdit = textAtomHasBeEdited(oldTheme.getmOtherText(), newTheme.getmOtherText());
        }
        if (!hasBeEdit) {
            hasBeEdit = settingBeanHasBeEdited(oldTheme.getmSetting(), newTheme.getmSetting());
        }
        return hasBeEdit;
    }

    public static boolean themeHasBeEdited(Days41ThemeBean oldTheme, Days41ThemeBean newTheme) {
        // Compares style, background, weather icons, refresh, getmTemp and other text. It compares
        // neither time nor settings, so a change made only there reports false.
        boolean hasBeEdit = false;
        if (oldTheme.getmStyle() != newTheme.getmStyle()) {
            hasBeEdit = true;
        }
        if (!hasBeEdit) {
            hasBeEdit = imageAtomHasBeEdited(oldTheme.getmBackground(), newTheme.getmBackground());
        }
        if (!hasBeEdit) {
            hasBeEdit = imagesAtomHasBeEdited(oldTheme.getmWeatherIcons(), newTheme.getmWeatherIcons());
        }
        if (!hasBeEdit) {
            hasBeEdit = imagesAtomHasBeEdited(oldTheme.getmRefresh(), newTheme.getmRefresh());
        }
        if (!hasBeEdit) {
            hasBeEdit = typefaceAtomHasBeEdited(oldTheme.getmTemp(), newTheme.getmTemp());
        }
        if (!hasBeEdit) {
            hasBeEdit = textAtomHasBeEdited(oldTheme.getmOtherText(), newTheme.getmOtherText());
        }
        return hasBeEdit;
    }

    public static boolean imageAtomHasBeEdited(ImageAtom oldImage, ImageAtom newImage) {
        // The path is compared with equals, so two distinct but equal strings count as unchanged.
        boolean hasBeEdit = false;
        if (oldImage.getmAlpha() != newImage.getmAlpha() || oldImage.getmOriginalResType() != newImage.getmOriginalResType()
                || !oldImage.getmOriginalPath().equals(newImage.getmOriginalPath())) {
            hasBeEdit = true;
        }
        return hasBeEdit;
    }

    public static boolean imagesAtomHasBeEdited(ImagesAtom oldImages, ImagesAtom newImages) {
        boolean hasBeEdit = false;
        // Alpha and resource type are checked on the set itself before any of its images are read.
        if (oldImages.getmAlpha() != newImages.getmAlpha() || oldImages.getmOriginalResType() != newImages.getmOriginalResType()) {
            hasBeEdit = true;
        }
        if (!hasBeEdit) {
            // Only the image keyed "preview.png" is compared. If either set lacks that key, the
            // result stays false whatever the other images hold.
            ImageAtom oldImageAtom = oldImages.getmImageAtoms().get("preview.png");
            ImageAtom newImageAtom = newImages.getmImageAtoms().get("preview.png");
            if (oldImageAtom != null && newImageAtom != null) {
                hasBeEdit = imageAtomHasBeEdited(oldImageAtom, newImageAtom);
            }
        }
        return hasBeEdit;
    }

    public static boolean typefaceAtomHasBeEdited(TypefaceAtom oldTypeface, TypefaceAtom newTypeface) {
        boolean hasBeEdit = false;
        // A change of type counts as an edit before either sub-atom is read.
        if (oldTypeface.getmAlpha() != newTypeface.getmAlpha() || oldTypeface.getmType() != newTypeface.getmType()) {
            hasBeEdit = true;
        }
        if (!hasBeEdit) {
            // The types are equal here, so the old type decides which sub-atoms are compared on
            // both sides: the image sets for TYPE_IMAGE, otherwise the text atoms.
            if (oldTypeface.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
                hasBeEdit = imagesAtomHasBeEdited(oldTypeface.getmImagesAtom(), newTypeface.getmImagesAtom());
            } else {
                hasBeEdit = textAtomHasBeEdited(oldTypeface.getmTextAtom(), newTypeface.getmTextAtom());
            }
        }
        return hasBeEdit;
    }

    public static boolean textAtomHasBeEdited(TextAtom oldText, TextAtom newText) {
        // Only alpha, type, color and the shadow flag are compared; no other TextAtom field is
        // read.
        boolean hasBeEdit = false;
        if (oldText.getmAlpha() != newText.getmAlpha() || oldText.getmType() != newText.getmType()
                || oldText.getmColor() != newText.getmColor() || oldText.ismIsShadow() != newText.ismIsShadow()) {
            hasBeEdit = true;
        }
        return hasBeEdit;
    }

    public static boolean settingBeanHasBeEdited(SettingBean oldSetting, SettingBean newSetting) {
        boolean hasBeEdit = false;
        if (oldSetting.ismIs24Hour() != newSetting.ismIs24Hour() || oldSetting.ismIsLocalTime() != newSetting.ismIsLocalTime()
                || oldSetting.getmDateFormat() != newSetting.getmDateFormat()) {
            hasBeEdit = true;
        }
        return hasBeEdit;
    }
}
