package com.elrilia.magicwidget.diy.util;

import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeAtom;

/**
 * What the DIY panels ask of a widget editor: apply an edited atom or setting to the previews, and
 * save.
 */
public interface IDiyEditor {

	/**
	 * @param command 1 bg, 2 temp font, 3 weather icons, 4 time font, 5 refresh, 8 bg alpha,
	 *            9 temp alpha, 16 icon alpha, 17 time alpha, 18 refresh alpha, 19 text alpha,
	 *            20 text colour, 21 text shadow
	 */
	void onEdit(int command, ThemeAtom atom);

	/**
	 * @param command 1 date format, 2 12/24 hour, 3 local time
	 */
	void onSetting(int command, SettingBean setting);

	void save();
}
