/*
 * Serves as the base for tasks bound to one PushCommand. A task takes the command's id at
 * construction, and when run it logs a trace and passes the command to the subclass's execute.
 */
package com.vivo.push;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import registrar.PushRegistrar;

import push.message.PushCommand;

import app.util2.Logger2;

/**
 * PushTask是推送任务的基类
 */
public abstract class PushTask implements Runnable {
    /**
     * 任务ID
     */
    private int taskId;

    /**
     * 上下文对象
     */
    protected Context context;

    /**
     * pushCommand
     */
    private final PushCommand command;


    /**
     * 构造函数
     *
     * @param command 由子类决定具体的command
     */
    public PushTask(PushCommand command) {
        this.command = command;
        // The id comes from the command and never changes. Only a negative id throws, and a null
        // command fails on this call.
        this.taskId = this.command.getTaskId();
        if (this.taskId < 0) {
            throw new IllegalArgumentException("PushTask need a > 0 task id.");
        }
        // This default context can be replaced through setContext before run.
        this.context = PushCoreController.getInstance().getContext();
    }

    /**
     * 返回当前的taskId
     */
    public int getTaskId() {
        return this.taskId;
    }

    /**
     * 抽象方法，由具体的子类来实现执行的业务逻辑
     *
     * @param l 任务对应的命令
     */
    protected abstract void execute(PushCommand l);

    /**
     * 向自己的app发送PushCommand
     *
     * @param command 需要发送的PushCommand
     */
    protected void sendToPackage(PushCommand command) {
        // Sends to this app's own package, using whichever context is current.
        PushRegistrar.sendCommand(this.context, this.context.getPackageName(), command);
    }

    /**
     *  设置context
     * @param context 需要的context
     * */
    public void setContext(Context context) {
        this.context = context;
    }
    @Override
    public final void run() {
        // run is final, so every task logs before execute; subclasses implement execute instead.
        Logger2.logTrace(context, "[\u6307\u4ee4]" + command);
        execute(this.command);
    }

    @Override
    public String toString() {
        // PushCoreThread uses this text as the running task's name. For example, class Foo with
        // command text X gives "FooX}".
        return getClass().getSimpleName() + (this.command == null ? "[null]" : this.command.toString()) + "}";
    }
}
