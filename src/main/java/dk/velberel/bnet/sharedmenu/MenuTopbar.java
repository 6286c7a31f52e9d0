/*
 * A top bar with a title, a text button on each side and a progress indicator. registerLeftButton
 * and registerRightButton store a listener, set the button label from a MenuButtonType and make
 * the button visible. A click is passed on to the stored listener, if there is one. The progress
 * methods swap the buttons for the indicator while work is running, using INVISIBLE so the bar
 * keeps its layout.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class MenuTopbar extends RelativeLayout {

    public interface OnMenuLeftClicked {
        void onMenuLeftClick();
    }

    public interface OnMenuRightClicked {
        void onMenuRightClick();
    }

    private final Context mContext;
    private TextView header, rightButton, leftButton;
    private ProgressBar progress;
    private OnMenuLeftClicked onMenuLeftClicked;
    private OnMenuRightClicked onMenuRightClicked;

    /**
     * Each value chooses only the label text of a button, not its position or what a click does.
     */
    public enum MenuButtonType{ ADD, ACCEPT, CANCEL, DOWNLOAD, ROLLING_WEEK}

    public MenuTopbar(Context context) {
        super(context);
        inflate( context, R.layout.menu_topbar, this );
        mContext = context;
    }

    public MenuTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate( context, R.layout.menu_topbar, this );
        mContext = context;
    }

    /**
     * Changes only the text. Each of the five types maps to one string resource.
     */
    private void setButtonStyle(TextView txtview, MenuButtonType type) {
        switch (type) {
            case ACCEPT:
                txtview.setText( mContext.getString( R.string.top_bar_right_action_button_title ) );
                break;
            case ADD:
                txtview.setText( mContext.getString( R.string.top_bar_right_action_button_add_title ) );
                break;
            case CANCEL:
                txtview.setText(mContext.getString(R.string.action_cancel));
                break;
            case DOWNLOAD:
                txtview.setText(mContext.getString(R.string.top_bar_action_button_download_title));
                break;
            case ROLLING_WEEK:
                txtview.setText(mContext.getString(R.string.RepeatingWeeks));
                break;
        }
    }

    /**
     * The accept and cancel getters expose the right and left button views, so callers can change
     * them directly.
     */
    public TextView getAccept(){
        return rightButton;
    }

    public TextView getCancel(){
        return leftButton;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        header = (TextView) findViewById( R.id.menu_topbar_header );
        rightButton = (TextView) findViewById( R.id.top_bar_action_accept );
        leftButton = (TextView) findViewById(R.id.top_bar_action_cancel);
        progress = (ProgressBar) findViewById( R.id.menu_topbar_accept_progress );
    }

    /**
     * Registering again replaces the earlier listener. The click handler reads the field at click
     * time, so the newest listener is the one called.
     */
    public void registerLeftButton(OnMenuLeftClicked listener, MenuButtonType buttonType){
        this.onMenuLeftClicked = listener;
        setButtonStyle( leftButton, buttonType );

        leftButton.setVisibility( VISIBLE );
        leftButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( onMenuLeftClicked != null ){
                    onMenuLeftClicked.onMenuLeftClick();
                }
            }
        } );
    }

    public void registerRightButton( OnMenuRightClicked listener, MenuButtonType buttonType){
        this.onMenuRightClicked = listener;
        setButtonStyle( rightButton, buttonType );
        rightButton.setVisibility( VISIBLE );
        rightButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( onMenuRightClicked != null ){
                    onMenuRightClicked.onMenuRightClick();
                }
            }
        } );
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the header does not shift.
     */
    public void setLeftVisibility( boolean visible){
        leftButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * While visible is true, both buttons are hidden and the progress indicator is shown. Passing
     * false shows both buttons again, even one that was hidden before.
     */
    public void setProgressVisible( boolean visible){
        leftButton.setVisibility(visible ? INVISIBLE : VISIBLE);
        rightButton.setVisibility(visible ? INVISIBLE : VISIBLE);
        progress.setVisibility( visible ? VISIBLE : INVISIBLE);
    }

    // Only changes acceptButton and the progressbar's presence
    public void setProgressVisibleOnlyAccept( boolean visible){
        rightButton.setVisibility(visible ? INVISIBLE : VISIBLE);
        progress.setVisibility( visible ? VISIBLE : INVISIBLE);
    }

    public void setRightVisibility(boolean visible){
        rightButton.setVisibility( visible ? VISIBLE : INVISIBLE );
    }

    public void setTitle( String str){
        header.setText( str );
    }
}
