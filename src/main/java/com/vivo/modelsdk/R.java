package com.vivo.modelsdk;

public final class R {

  private R() {}

  public static final class attr {

    public static final int alertDialogStyle = 2130837507;

    public static final int alertDialogTheme = 2130837508;

    public static final int allowStacking = 2130837509;

    public static final int buttonIconDimen = 2130837513;

    public static final int elevation = 2130837612;

    public static final int fontWeight = 2130837619;

    public static final int icon = 2130837621;

    public static final int iconSize = 2130837622;

    public static final int listItemLayout = 2130837628;

    public static final int listLayout = 2130837629;

    public static final int multiChoiceItemLayout = 2130837630;

    public static final int paddingBottomNoButtons = 2130837633;

    public static final int paddingTopNoTitle = 2130837634;

    public static final int rippleColor = 2130837635;

    public static final int showTitle = 2130837661;

    public static final int singleChoiceItemLayout = 2130837662;

    public static final int strokeColor = 2130837670;

    public static final int strokeWidth = 2130837674;

    private attr() {}
  }

  public static final class id {

    public static final int alertTitle = 2131099648;

    public static final int buttonPanel = 2131099651;

    public static final int contentPanel = 2131099653;

    public static final int custom = 2131099664;

    public static final int customPanel = 2131099665;

    public static final int fill = 2131099669;

    public static final int none = 2131099690;

    public static final int parentPanel = 2131099721;

    public static final int scale = 2131099725;

    public static final int select_dialog_listview = 2131099729;

    public static final int title_template = 2131099741;

    public static final int topPanel = 2131099742;

    private id() {}
  }

  public static final class styleable {

    public static final int ButtonBarLayout_allowStacking = 0;

    public static final int RecycleListView_paddingBottomNoButtons = 0;

    public static final int RecycleListView_paddingTopNoTitle = 1;

    public static final int[] ButtonBarLayout = { 2130837509 };

    public static final int[] RecycleListView = { 2130837633, 2130837634 };

    private styleable() {}
  }

  public static final class xml {

    public static final int upgrade_file_paths = 2131558401;

    private xml() {}
  }
}
