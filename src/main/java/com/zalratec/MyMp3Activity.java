/*
 * Lists the .mp3 files found in an app-named folder on external storage and in the directories
 * that ExternalDirFinder returns, newest first, and offers actions on each file. A background task
 * fills the shared songs list, and only then is an adapter attached to show it. Tapping a row
 * plays the file. A row's more button, or a filePath extra on the launching intent, opens a dialog
 * whose buttons all route through onClick. The fields filePath and selectedIndex carry the chosen
 * file from that dialog to the play, share, delete, rename, edit and ringtone actions, so they
 * must be set before the dialog is shown. Setting a ringtone registers the file in MediaStore, and
 * on API 23 and up it also needs the write-settings permission.
 */
package com.zalratec;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.videogallery.CommonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings.System.canWrite exists only from API 23, and setRingtone calls it only after
 * isMarshmallowOrLater has returned true.
 */
@TargetApi(23)
public class MyMp3Activity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Loaded in onCreate, then paused, resumed and destroyed along with the activity's own
	 * lifecycle.
	 */
	private AdView adView;


	TextView loadingView;
	/**
	 * Written only by the background scan in loadSongs before the adapter exists; after that it is
	 * read by SongListAdapter and edited in place by delete and rename through selectedIndex.
	 */
	ArrayList<SongFile> songs=new ArrayList<SongFile>();
	SharedPreferences prefs;
	SongListAdapter songAdapter;
	/**
	 * Absolute path of the file the play dialog and its actions work on.
	 */
	String filePath;
	/**
	 * The most recent play dialog; onClick dismisses it after most actions, and applyRingtone
	 * closes it once the ringtone is written.
	 */
	Dialog dialog;

	private static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	private static boolean hasWriteSettingsPermission( Context ctxt ) {
		return( Settings.System.canWrite( ctxt.getApplicationContext() ) );
	}
	private static void openWriteSettings( Context ctxt ) {
		Intent i =
				new Intent( android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS );
		// The "package:" URI opens the write-settings screen for this app alone, e.g.
		// "package:com.zalratec".
		Uri uri = Uri.parse( "package:" + ctxt.getApplicationContext().getPackageName() );

		i.setData( uri );
		// setAsRingtone passes the application context, which is not an activity, so starting the
		// settings screen from it needs a new task.
		i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		ctxt.startActivity( i );
	}

	/**
	 * Writes the system default ringtone. The empty catch keeps a failed dismiss from stopping the
	 * confirmation toast.
	 */
	private void applyRingtone( Context ctxt, Uri uri ) {
		RingtoneManager.setActualDefaultRingtoneUri( ctxt,
				RingtoneManager.TYPE_RINGTONE,
				uri );
		try{
			if (dialog!=null && dialog.isShowing())
				dialog.dismiss();		
		}catch (Exception e) {
			
		}
		Toast.makeText( ctxt,
				"Ringtone has been updated.",
				Toast.LENGTH_SHORT ).show();

	}
	/**
	 * Returns true only when the ringtone was written. When permission is missing it opens the
	 * settings screen and returns false, and nothing retries afterwards, so the user has to choose
	 * the action again once access is granted.
	 */
	public boolean setRingtone( Context ctxt, Uri uri ) {
		if( !isMarshmallowOrLater() ) {
			applyRingtone( ctxt, uri );
			return( true );
		}
		else if( isMarshmallowOrLater() && hasWriteSettingsPermission( ctxt ) ) {
			applyRingtone( ctxt, uri );
			return( true );
		}
		else if( isMarshmallowOrLater() && !hasWriteSettingsPermission( ctxt ) ) {

			// If no activity can handle the settings intent, startActivity throws, and the second
			// toast asks the user to set the ringtone by hand instead.
			try {
				openWriteSettings( ctxt );

				Toast.makeText( ctxt,
						"Please allow app to edit settings so your ringtone can be updated",
						Toast.LENGTH_LONG ).show();
			}
			catch( Exception e ) {
				Toast.makeText( ctxt,
						"Access Denied to set ringtone. Set manually from Settings",
						Toast.LENGTH_LONG ).show();
			}
		}

		return( false );
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_mp3);
		adView= (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		
		prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		loadingView=(TextView) findViewById(R.id.tvLoading);
		loadingView.setTypeface(CommonUtils.typeface);
		// Starts the asynchronous scan; the list stays empty and loadingView stays visible until
		// it finishes.
		loadSongs();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button is enabled in loadSongs; pressing it closes this screen.
		if(item.getItemId()== android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if (adView!=null) {
			adView.pause();			
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (adView!=null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView!=null) {
			adView.destroy();
		}
	}

	/**
	 * Orders songs by file modification time, newest first. For example, times 2000 and 1000
	 * return -1, so the file changed at 2000 sorts first. A file that no longer exists reports 0
	 * from lastModified and so sorts last.
	 */
	public class ModifiedDateComparator implements Comparator {

		public int compareByModified(SongFile o1, SongFile o2) 
		{
			long modified1=new File(o1.path).lastModified();
			long modified2=new File(o2.path).lastModified();

			if (modified1 > modified2){
				return -1;  
			}
			else if (modified1 < modified2)
				return 1;
			else
				return 0;

		}

		@Override
		public int compare(Object lhs, Object rhs) {


			// The raw Comparator casts every element, so it must only be used on lists of
			// SongFile.
			return compareByModified((SongFile) lhs, (SongFile) rhs);
		}

	}

	/**
	 * loadingView doubles as the empty-list message: it shows whenever songs is empty and hides
	 * once any entry exists.
	 */
	private void updateEmptyView() {
		loadingView.setVisibility(songs.size()>0?View.GONE:View.VISIBLE);
	}

	class SongFile{
		/**
		 * title is the bare file name with its extension; path is absolute and is what play,
		 * delete and rename use.
		 */
		String title, path;
		public SongFile(String title, String path) {
			super();
			this.title = title;
			this.path = path;
		}

	}

	private void loadSongs() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show the up button in the action bar
		ExternalDirFinder dirs=new ExternalDirFinder(getApplicationContext());

		final ArrayList<String> paths=new ArrayList<String>();
		// The app-named folder is scanned first, alongside any directories found by
		// ExternalDirFinder.
		paths.add(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name));
		paths.addAll(dirs.getDirectories());
		// Passing through a HashSet drops duplicate directory strings, so a folder listed twice is
		// not scanned twice and its songs do not appear twice. The set loses the original order,
		// but the later sort restores a fixed order.
		Set<String> all=new HashSet<String>();
		all.addAll(paths);
		paths.clear();
		paths.addAll(all);

		final ListView listView=(ListView) findViewById(R.id.listView1);		
		// The scan runs off the main thread. onPostExecute runs on the main thread after the list
		// is complete, so the adapter never sees a partly filled list. THREAD_POOL_EXECUTOR lets
		// this run alongside other AsyncTasks instead of queuing behind them.
		new AsyncTask<Void, Void , Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				for(String path: paths){
					File dir=new File(path);
					// listFiles returns null for a path that is not a readable directory, and such
					// paths are skipped.
					if(dir != null && dir.exists() &&(dir.listFiles() != null) ){
						for (File file : dir.listFiles(new FileFilter() {

							@Override
							public boolean accept(File pathname) {
								// The match is case-sensitive: "tune.mp3" is listed, but
								// "tune.MP3" is not.
								if(pathname.getName().endsWith(".mp3"))
									return true;
								else return false;
							}
						})) {
							songs.add(new SongFile(file.getName(), file.getAbsolutePath()));
						}
					}	

				}
				// Sorting once after every folder is read puts the newest songs first across all
				// folders.
				Collections.sort(songs, new ModifiedDateComparator());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				songAdapter=new SongListAdapter();
				listView.setAdapter(songAdapter);
				listView.setOnItemClickListener(MyMp3Activity.this);
				updateEmptyView();
				// When opened with a file path, the play dialog shows once the list has loaded. It
				// acts on the file's row, or on none (-1) when it isn't listed.
				if (getIntent().hasExtra("filePath")) {
					filePath=getIntent().getStringExtra("filePath");
					selectedIndex=-1;
					// Directory paths are unique after deduplication, so at most one entry
					// matches; if none does, selectedIndex stays -1.
					for (int i=0;i<songs.size();i++){
						if (songs.get(i).path.equals(filePath))
							selectedIndex=i;
					}
					showPlayDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Reads songs directly rather than keeping a copy, so every change to songs must be followed
	 * by notifyDataSetChanged.
	 */
	class SongListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return songs.size();

		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			TextView nameView;
			RippleView moreButton;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The click listener is attached only when a row is first inflated. Recycled rows
			// reuse it, and it reads the position from the tag instead of capturing it.
			if(convertView==null){ 
				convertView=getLayoutInflater().inflate(R.layout.raw_mp3, null);
				holder=new ViewHolder();
				holder.nameView=(TextView) convertView.findViewById(R.id.textView1);
				holder.nameView.setTypeface(CommonUtils.typeface);
				holder.moreButton=(RippleView) convertView.findViewById(R.id.btnMore);
				holder.moreButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delete and rename act on the entry at selectedIndex. Only this button
						// and the dialog shown for the filePath extra set it.
						selectedIndex=(Integer)v.getTag();
						SongFile selectedSong=(SongFile)getItem(selectedIndex);
						filePath=selectedSong.path;
						showPlayDialog();
					}
				});
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			// Re-tagged on every bind, so a recycled row's button points to its current position
			// and not the one it was inflated for.
			holder.moreButton.setTag(position);
			SongFile song=(SongFile)getItem(position);
			holder.nameView.setText(song.title);
			return convertView;
		}

	}

	/**
	 * First targets a fixed player package. If that package is missing, ActivityNotFoundException
	 * leads to a chooser over any app that plays audio.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent targetIntent = new Intent();
		targetIntent.setAction(android.content.Intent.ACTION_VIEW);
		File source=new File(songs.get(position).path);
		targetIntent.setDataAndType(Uri.fromFile(source), "audio/*");
		targetIntent.setPackage("com.google.android.music");

		try {
			startActivity(targetIntent);  
		} catch (ActivityNotFoundException e) {
			Intent lIntent = new Intent();
			lIntent.setAction(android.content.Intent.ACTION_VIEW);
			lIntent.setDataAndType(Uri.fromFile(source), "audio/*");
			startActivity(Intent.createChooser(lIntent,"Choose audio player"));  
		}

	}

	/**
	 * Index into songs of the file in the play dialog; -1 means the file is not listed, and delete
	 * and rename then leave the list alone.
	 */
	int selectedIndex;
	@Override
	public void onClick(View v) {
		//close dialog after every click, except for set as ringtone
		switch (v.getId()) {
		case R.id.btnDelete:
			showDeleteDialog();
			break;
		// Hands the path to EditRingActivity and closes this screen; any failure is silently
		// ignored.
		case R.id.btnRingtone:    	
			try {
				Intent intent= new Intent(getApplicationContext(), EditRingActivity.class);
				intent.putExtra("filename", Uri.parse(filePath).toString());
				intent.putExtra( "was_get_content_intent", "true");
				startActivity(intent);
				this.finish();
				MyApplication.getInstance().showAd(getApplicationContext());
			} catch (Exception e) {

			}

			break;
		case R.id.btnRename:
			showRenameDialog();
			break;
		case R.id.btnPlay:
			File source=new File(filePath);
			Intent targetIntent = new Intent();
			targetIntent.setAction(android.content.Intent.ACTION_VIEW);
			targetIntent.setDataAndType(Uri.fromFile(source), "audio/*");
			targetIntent.setPackage("com.google.android.music");

			try {
				startActivity(targetIntent);  
			} catch (ActivityNotFoundException e) {
				Intent lIntent = new Intent();
				lIntent.setAction(android.content.Intent.ACTION_VIEW);
				lIntent.setDataAndType(Uri.fromFile(source), "audio/*");
				startActivity(Intent.createChooser(lIntent,"Choose audio player"));  
			}			
			break;
		case R.id.btnShare:
			Uri uri = Uri.parse("file://" + filePath);
			Intent shareintent = new Intent(Intent.ACTION_SEND);
			shareintent.setType("audio/*");
			shareintent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(shareintent, "Share Sound File"));
			break;
		case R.id.btnAsRingtone:
			setAsRingtone();
			// Returns before the dismiss below; applyRingtone closes the dialog itself when the
			// ringtone is written.
			return;
		}
		// Runs for every id except btnAsRingtone, including ids that no case matches.
		dialog.dismiss();
	}


	/**
	 * Needs filePath set beforehand. Each call builds a new dialog and stores it in the dialog
	 * field, so onClick dismisses the latest one.
	 */
	private void showPlayDialog() {
		dialog=new Dialog(this,R.style.LollipopDialogTheme);
		View view=getLayoutInflater().inflate(R.layout.play_dialog, null);
		view.findViewById(R.id.btnPlay).setOnClickListener(this);
		view.findViewById(R.id.btnRingtone).setOnClickListener(this);
		view.findViewById(R.id.btnRename).setOnClickListener(this);
		view.findViewById(R.id.btnDelete).setOnClickListener(this);
		view.findViewById(R.id.btnAsRingtone).setOnClickListener(this);
		view.findViewById(R.id.btnShare).setOnClickListener(this);
		TextView tView=(TextView) view.findViewById(R.id.tvFileName);
		tView.setTypeface(CommonUtils.typeface);
		File f=new File(filePath);
		tView.setText(f.getName());
		dialog.setContentView(view);
		dialog.show();
	}
	private void showDeleteDialog() {

		// A separate confirmation dialog; the play dialog has already been dismissed by onClick at
		// this point.
		final Dialog deleteDialog=new Dialog(this,R.style.LollipopDialogTheme);
		View parent=getLayoutInflater().inflate(R.layout.delete_dialog, null);
		deleteDialog.setContentView(parent);

		final RippleView rlDelete=(RippleView) parent.findViewById(R.id.rlDelete);
		rlDelete.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rv) {
				deleteDialog.dismiss();
				//File is actually deleted here .
				new File(filePath).delete();
				// songs keeps its order, so removing by index takes out the row the dialog was
				// opened for.
				if (selectedIndex>=0)
					songs.remove(selectedIndex);
				songAdapter.notifyDataSetChanged();
				updateEmptyView();
				MyApplication.getInstance().showAd(getApplicationContext());
			}
		});

		final RippleView rlCancel=(RippleView) parent.findViewById(R.id.rlCancel);
		rlCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rv) {
				deleteDialog.dismiss();
				MyApplication.getInstance().showAd(getApplicationContext());
			}
		});
		// Dismissing with back or a tap outside shows the ad too, the same as the cancel button.
		deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MyApplication.getInstance().showAd(getApplicationContext());		
			}
		});
		deleteDialog.show();
	}

	private void showRenameDialog() {

		final Dialog renameDialog=new Dialog(this,R.style.LollipopDialogTheme);
		View parent=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog, null);

		((TextView)parent.findViewById(R.id.textView1)).setTypeface(CommonUtils.typeface);
		parent.findViewById(R.id.rlRename).setVisibility(View.VISIBLE);
		final RippleView rlCancel=(RippleView) parent.findViewById(R.id.rlCancel);
		final File originalFile=new File(filePath);
		final String oldFileName=originalFile.getName();
		final EditText nameEdit=(EditText) parent.findViewById(R.id.editText1);
		nameEdit.setText(oldFileName);
		nameEdit.setTypeface(CommonUtils.typeface);
		final RippleView rlRename=(RippleView) parent.findViewById(R.id.rlRename);
		rlRename.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rv) {
				String newName=nameEdit.getText().toString();
				if(newName.length()>0){
					// Swaps the old file name for the typed text, e.g. "/sdcard/App/song.mp3" with
					// "tune.mp3" gives "/sdcard/App/tune.mp3". The text is used exactly as typed,
					// so the extension must be entered as well.
					String newPath=originalFile.getAbsolutePath().replace(originalFile.getName(), newName);					
					File newFile=new File(newPath);
					// An existing target is rejected, so renameTo never replaces another file, and
					// the dialog stays open for another try.
					if(!newFile.exists()){
						boolean renamed = originalFile.renameTo(newFile);
						if(!renamed){
							CommonUtils.showToast(MyMp3Activity.this, "can't rename. try another name");
							return;
						}

						// The entry is replaced in place and the list is not re-sorted.
						if (selectedIndex>=0)
							songs.set(selectedIndex, new SongFile(newFile.getName(), newFile.getAbsolutePath()));
						renameDialog.dismiss();
						songAdapter.notifyDataSetChanged();
						MyApplication.getInstance().showAd(getApplicationContext());		
					}else
						CommonUtils.showToast(MyMp3Activity.this, "same name already exists. try another name");
				}else
					CommonUtils.showToast(MyMp3Activity.this, "Enter Some name first.");
			}
		});
		rlCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rv) {
				renameDialog.dismiss();
			}
		});

		renameDialog.setContentView(parent);
		renameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MyApplication.getInstance().showAd(getApplicationContext());		
			}
		});	
		renameDialog.show(); 
	}

	/**
	 * Registers the file in MediaStore as a ringtone and then tries to make it the default.
	 */
	private void setAsRingtone() {		
		File k = new File(filePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		// The title is the name before the last dot, e.g. "tune.mp3" gives "tune". A name with no
		// dot makes lastIndexOf return -1, and substring then throws.
		values.put(MediaStore.MediaColumns.TITLE, k.getName().substring(0, k.getName().lastIndexOf(".")));
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.MediaColumns.SIZE, k.length());
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		//Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		// Removing any existing row for the same path first means the insert creates a single
		// fresh row, whose URI is then passed to setRingtone.
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
		Uri newUri = getContentResolver().insert(uri, values);
		setRingtone( getApplicationContext(), newUri );
	}


}
