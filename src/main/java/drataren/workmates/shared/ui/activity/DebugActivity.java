/*
 * Keeps a shared, bounded log of debug entries that any code can append to in test builds, and
 * shows it in a list screen. The static methods lock one object around the list, and the screen
 * only reads copies of it. Buttons swap the shown data between that log, running upload workers
 * and FFmpeg executions.
 */
package drataren.workmates.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFmpegExecution;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.shared.model.DebugModel;
import drataren.workmates.shared.ui.DebugAdapter;

public class DebugActivity extends ProcessActivity
{
	private static final Object obj = new Object();
	private static final List<DebugModel> list = new ArrayList<>();
	private Button _btnClear;
	private Button _btnDebug;
	private Button _btnWorker;
	private Button _btnConvert;
	private BackHeaderView _headerView;

	/**
	 * This does nothing outside the test app. The oldest entry is removed only when the size
	 * exceeds 50 before adding, so the log settles at 51 entries: at 51, one is removed and one is
	 * added.
	 */
	public static void addDebug(DebugModel model)
	{
		if(!ConfigHelper.INSTANCE.isTestApp()) return;

		synchronized(obj)
		{
			if(list.size() > 50)
			{
				list.remove(0);
			}

			list.add(model);
		}
	}

	public static void clearDebug()
	{
		if(!ConfigHelper.INSTANCE.isTestApp()) return;

		synchronized(obj)
		{
			list.clear();
		}
	}

	/**
	 * Copies under the lock so the adapter holds a list that later adds or clears don't change.
	 */
	private static List<DebugModel> snapshot()
	{
		synchronized(obj)
		{
			return new ArrayList<>(list);
		}
	}

	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.debug_activity);

		_btnClear = findViewById(R.id.btnClear);
		_btnDebug = findViewById(R.id.btnDebug);
		_btnWorker = findViewById(R.id.btnWorker);
		_btnConvert = findViewById(R.id.btnConvert);
		_headerView = findViewById(R.id.headerView);
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemViewCacheSize(0);
		DebugAdapter adapter = new DebugAdapter();
		recyclerView.setAdapter(adapter);
		// The list shows the log as of this moment; the Debug button loads a fresh copy.
		adapter.dataSource(snapshot());

		_headerView.setTitle("Debug");
		_headerView.setBackAction(() -> finish());

		_btnClear.setOnClickListener((v) ->
		{
			// Clearing does nothing outside the test app, but the reload still runs.
			clearDebug();
			adapter.dataSource(snapshot());
		});

		_btnDebug.setOnClickListener((v) -> adapter.dataSource(snapshot()));

		_btnWorker.setOnClickListener((v) ->
		{
			List<DebugModel> debugList = new ArrayList<>();
			// Only workers in the RUNNING state are listed, each with its attempt count; the log
			// itself is left untouched.
			List<WorkInfo> infos = WorkerHelper.INSTANCE.getUploadWorkers();
			for(WorkInfo info : infos)
			{
				WorkInfo.State state = info.getState();

				if(state == WorkInfo.State.RUNNING)
				{
					DebugModel model = new DebugModel("State " + state,
						"Run Attempt Count " + info.getRunAttemptCount(), 0);
					model.isApi = false;
					debugList.add(model);
				}
			}
			adapter.dataSource(debugList);
		});

		_btnConvert.setOnClickListener((v) ->
		{
			List<DebugModel> debugList = new ArrayList<>();
			List<FFmpegExecution> infos = FFmpeg.listExecutions();
			// A null execution list shows an empty screen instead of the log.
			if(infos != null)
			{
				for(FFmpegExecution info : infos)
				{
					DebugModel model = new DebugModel(info.getCommand(),
						"Start Time " + info.getStartTime().toString(), 0);
					model.isApi = false;
					debugList.add(model);
				}
			}
			adapter.dataSource(debugList);
		});
	}

	public static void startActivity(Context context)
	{
		Intent intent = new Intent(context, DebugActivity.class);
		context.startActivity(intent);
	}
}
