/*
 * Shows the user's tasks for the current date as one list, with the "today" or "older" mode passed
 * in through the fragment arguments. After the view is created, getTasks requests the tasks with
 * the access token, the date and a show_tasks flag. On success, setTaskLinkStatus flattens the
 * grouped tasks into ordersList, marks where each sits in its group and links it to its group's
 * job ids. renderUI then shows that list, or the no-data layout when it is empty or the request
 * fails; the refresh button repeats the request.
 */
package com.obvalin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvalin.R
import com.obvalin.adapter.MyOrdersAdapter
import com.obvalin.adapter.TasksAsListAdapter
import com.obvalin.adapter.hide
import com.obvalin.adapter.show
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.model.FullDayTaskData
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.utility.DateUtils
import com.obvalin.utility.Utils

import kotlinx.android.synthetic.main.fragment_my_orders.*
import kotlinx.android.synthetic.main.fragment_my_orders.view.*

/**
 * A simple [Fragment] subclass.
 * Use the [MyOrdersFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MyOrdersFragment : Fragment(), View.OnClickListener {

    // Read from the "IS_TODAY" argument in onCreate. It picks the no-data message in init and the
    // show_tasks value sent in getTasks.
    private var isToday: Boolean = false
    private var ordersAdapter: MyOrdersAdapter? = null
    private var tasksAdapter: TasksAsListAdapter? = null
    // Replaced with a new list on every successful load, then read by renderUI and by
    // getParentTaskList.
    private var ordersList: ArrayList<Task> = arrayListOf<Task>()
    private var fullDayTaskData: FullDayTaskData? = null
    private var linearlayoutManager: LinearLayoutManager = LinearLayoutManager(activity)

    companion object {
       
        // Stores the flag under "IS_TODAY", the same key onCreate reads back.
        @JvmStatic
        fun newInstance(isToday: Boolean) =
                MyOrdersFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("IS_TODAY", isToday)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is missing the default false applies; if there are no arguments at all,
            // isToday keeps its initial false.
            isToday = it.getBoolean("IS_TODAY", false)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here because it uses requireView and the layout's views, which exist only
        // after onCreateView has inflated the layout.
        init()
    }

    private fun init() {
        if (isToday) {
            val tvNoTaskMessage = requireView().lNoData.tvNoTaskMessage
            tvNoTaskMessage.text = getString(R.string.no_task_message_today)
        } else {
            val tvNoTaskMessage = requireView().lNoData.tvNoTaskMessage
            tvNoTaskMessage.text = getString(R.string.no_task_message_older)
        }
        getTasks()
        Utils.setOnClickListener(this, btnRefresh)

    }

    private fun getTasks() {
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
        // Only the text before the first space is sent as the date, so a value of the form "A B"
        // sends "A".
        var date = DateUtils.getInstance().todaysDate
        var arr = date.split(" ")
        params.add("date", arr[0])
                .add("version", "v2")
        if (isToday) {
            // Today mode sends 0 and every other mode sends 1.
            params.add("show_tasks", 0)
        } else {
            params.add("show_tasks", 1)
        }
        RestClient.getApiInterface(activity).viewTaskForDate(Dependencies.getStringLocale(activity), params.build().map).enqueue(object : ResponseResolver<CommonResponse<*>>(activity, true, false) {
            override fun success(response: CommonResponse<*>?) {
                try {
                    // If the response is null, fullDayTaskData becomes null and the !! in
                    // setTaskLinkStatus throws. The catch below then shows the no-data layout.
                    fullDayTaskData = response?.toResponseModel(FullDayTaskData::class.java)
                    setTaskLinkStatus()
                    renderUI()
                } catch (e: Exception) {
                    hide(rvOrders)
                    show(lNoData)
                }
            }

            override fun failure(error: APIError<*>?) {
                hide(rvOrders)
                show(lNoData)
            }
        })
    }

    private fun renderUI() {
        // An empty list, for example when both task groups are missing, shows the no-data layout
        // instead of the list.
        if (ordersList.size > 0) {
            show(rvOrders)
            hide(lNoData)
            // The adapter is created once per view. Later loads pass the new list through
            // refreshAdapterDataSet.
            if (tasksAdapter == null || rvOrders.adapter == null) {
                tasksAdapter = TasksAsListAdapter(this@MyOrdersFragment, activity, ordersList)
                linearlayoutManager = LinearLayoutManager(activity)
                rvOrders.layoutManager = linearlayoutManager
                rvOrders.adapter = tasksAdapter
            }
            // This also runs right after the adapter is created, so it receives the same list it
            // was built with.
            tasksAdapter?.refreshAdapterDataSet(ordersList)
        } else {
            hide(rvOrders)
            show(lNoData)
        }
    }

    private fun setTaskLinkStatus() {
        val listOfTaskLists = arrayListOf<List<Task>>()
        ordersList = arrayListOf()

        // Routed groups are added before the data groups, so they come first in ordersList.
        if (fullDayTaskData!!.routed_tasks != null && !fullDayTaskData!!.routed_tasks.isEmpty())
            listOfTaskLists.addAll(fullDayTaskData!!.routed_tasks)

        if (fullDayTaskData!!.data != null && !fullDayTaskData!!.data.isEmpty())
            listOfTaskLists.addAll(fullDayTaskData!!.data)

        for (tasks in listOfTaskLists) {
            val links = arrayListOf<String>()
            tasks.forEach {
                links.add(it.job_id)
            }
            // In a group of three, index 0 gets FIRST_TASK and index 2 gets LAST_TASK. Index 1
            // matches no branch and keeps whatever linkedLineStatus the parsed task already had.
            for (j in tasks.indices) {
                val task = tasks[j]
                if (tasks.size == 1) {
                    task.linkedLineStatus = Constants.TASK_LINKING_STATUS.ONLY_TASK.status
                } else if (j == 0) {
                    //Means Top of the task
                    task.linkedLineStatus = Constants.TASK_LINKING_STATUS.FIRST_TASK.status
                } else if (j == tasks.size - 1) {
                    //Means last position
                    task.linkedLineStatus = Constants.TASK_LINKING_STATUS.LAST_TASK.status
                }
                // Every task in a group gets the same links list, holding the job ids of the whole
                // group, including its own.
                task.connectedTask = links
                ordersList.add(task)
            }
        }
    }
    // Returns the tasks in ordersList whose job_id matches any id in currentTask.connectedTask,
    // ignoring case. Results follow the order of connectedTask, and repeated job ids produce
    // repeated entries. If an exception occurs, it is printed and the matches found so far are
    // returned.
    fun getParentTaskList(currentTask: Task): ArrayList<Task> {
        val returnList: ArrayList<Task> = arrayListOf()
        try {
            if (ordersList != null && currentTask.connectedTask != null) {
                for (s in currentTask.connectedTask!!) {
                    for (tasks in ordersList) {
                        if (s.equals(tasks.job_id,true)){
                            returnList.add(tasks)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return returnList
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A click on the refresh button sends the same request again; any other view id is
            // ignored.
            com.kwik.messenger.R.id.btnRefresh -> {
                getTasks()
            }
        }
    }
}
